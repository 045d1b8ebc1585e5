/*
 * Connects incoming page messages and commands to a Zego live room and reports room events back as
 * JSON. Messages are sent into the room. Commands go first to the route plugins, and any command
 * no plugin claims is handled here. Room messages, side info, sound levels, online counts and user
 * updates are each wrapped in an object with a string "type" and posted through
 * postCallReceiveMessage or postCallReceiveCommand. Type "14" turns on audio frames so
 * onAudioFrame feeds the voice engine, then schedules a stop task. dispose tears down sound-level
 * monitoring, the plugins and the user cache.
 */
package com.quavovo.ailive.route;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.impl.AiOnVoiceListener;
import com.quavovo.ailive.route.impl.AnimRoute;
import com.quavovo.ailive.route.impl.FirstRoute;
import com.quavovo.ailive.route.impl.MediaRoute;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import drl.arch.voice.util.SpeechTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.prisavex.framework.Lite;

public class AiRouteManager extends RouteManager {

    /**
     * Routes are consulted in insertion order, and the first whose isAgree matches consumes the
     * command. dispose sets this to null.
     */
    private List<Route> plugin = new ArrayList<>();
    /**
     * The pending stop-feeding task. At most one is scheduled, because a new type "14" command
     * removes the previous one before posting its own.
     */
    private Runnable feedTask = null;

    /**
     * Latest state for each user that joined, keyed by user ID. The capacity of 4 is only an
     * initial size.
     */
    private ArrayMap<String, ZegoUserState> cacheUser = new ArrayMap<>(4);

    /**
     * The superclass constructor has already initialised the voice engine. The order First, Media,
     * Anim fixes which route wins when two accept the same type, and each route gets init(module)
     * once.
     */
    public AiRouteManager(AiModule module, AiMediaEngine engine) {
        super(module, engine);
        plugin.add(new FirstRoute());
        plugin.add(new MediaRoute());
        plugin.add(new AnimRoute());

        for (Route route : plugin) {
            route.init(module);
        }
    }

    @Override
    public void initRouteReceive() {
        setInitRoute(true);
    }
    @Override
    public void onRouteHtmlToAppReceiveMessage(final String param, final JSONObject jsonCommand, final String type) {
        // Handling is moved to the UI thread through Lite.task.ui. An exception, such as from a
        // null jsonCommand, is logged and not rethrown.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                try {
                    onRouteReceiveMsgImpl(param, jsonCommand, type);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onRouteHtmlToAppReceiveCommand(final String param, final JSONObject jsonCommand, final String type) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                try {
                    onRouteReceiveCmdImpl(param, jsonCommand, type);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }

    /**
     * Types "1", "2" and "100" send the "data" object as a room message, passing 1 and the type's
     * number to sendRoomMessage. Type "110" sends a custom command to the listed users. Any other
     * type, a missing "data" object or a null engine sends nothing.
     */
    private void onRouteReceiveMsgImpl(String param, JSONObject jsonCommand, String type) {
        if (TextUtils.equals(type, "1")) {
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            if (jsonObject != null) {
                if (zeGoEngine != null) {
                    zeGoEngine.sendRoomMessage(1, 1, jsonObject.toJSONString());
                }
            }
        } else if (TextUtils.equals(type, "2")) {
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            if (jsonObject != null) {
                if (zeGoEngine != null) {
                    zeGoEngine.sendRoomMessage(1, 2, jsonObject.toJSONString());
                }
            }
        } else if (TextUtils.equals(type, "100")) {
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            if (jsonObject != null) {
                if (zeGoEngine != null) {
                    zeGoEngine.sendRoomMessage(1, 100, jsonObject.toJSONString());
                }
            }
        } else if (TextUtils.equals(type, "110")) {
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            // Each entry of userList must carry userId and userName, and users keep the list
            // order. An empty list yields a zero-length array that is still sent.
            JSONArray jsonArray = jsonCommand.getJSONArray("userList");
            if (jsonObject != null && jsonArray != null) {
                int size = jsonArray.size();
                ZegoUser[] users = new ZegoUser[size];
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ZegoUser user = new ZegoUser();
                    user.userID = jsonObject1.getString("userId");
                    user.userName = jsonObject1.getString("userName");
                    users[i] = user;
                }

                if (zeGoEngine != null) {
                    zeGoEngine.sendCustomCommand(users, jsonObject.toJSONString());
                }
            }
        }
    }

    private void onRouteReceiveCmdImpl(String param, JSONObject jsonCommand, String type) {
        // The routes are iterated over a copy, so a route that changes or clears the plugin list
        // during onReceiveBlock does not break the loop. Once a route matches, the method returns,
        // and neither later routes nor the built-in types below are tried.
        List<Route> let = new ArrayList<>(plugin);
        for (Route route : let) {
            if (route.isAgree(type)) {
                route.onReceiveBlock(module, this, param, jsonCommand, type);
                return;
            }
        }

        if (TextUtils.equals(type, "11")) {
            //add stars
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            if (jsonObject != null) {
                // getIntValue yields 0 for a missing key, so absent counts reach the listener as
                // 0.
                int starsCount = jsonObject.getIntValue("starsCount");
                int totalScore = jsonObject.getIntValue("totalScore");

                OnStarsListener listener = getOnStarsListener();
                if (listener != null) {
                    listener.onStarsChange(starsCount, totalScore);
                }
            }
        } else if (TextUtils.equals(type, "14")) {
            JSONObject jsonObject = jsonCommand.getJSONObject("data");
            JSONObject ext = null;
            // ext is optional and stays null when absent.
            if (jsonObject.containsKey("ext")) {
                ext = jsonObject.getJSONObject("ext");
            }
            String coreType = jsonObject.getString("coreType");
            String text = jsonObject.getString("text");
            String speechId = jsonObject.getString("speechId");

            //start record engine
            if (!TextUtils.isEmpty(coreType) && !TextUtils.isEmpty(text)) {
                if (zeGoEngine != null) {
                    zeGoEngine.setEnableAudioFrame(true);
                }

                long taskTime;
                if (jsonObject.containsKey("time")) {
                    // An explicit "time" is used as is. Otherwise the text-based estimate is
                    // scaled by 1000 and padded. An estimate of 2 gives 2000 + 1000 = 3000, an
                    // estimate of 1 gives 1000 + 3000 = 4000, and 0 gives 3000.
                    taskTime = jsonObject.getInteger("time");
                } else {
                    //计算时长，时长放入
                    long recordTime = SpeechTime.textTime(text);
                    taskTime = recordTime * 1000;
                    taskTime = taskTime + (taskTime <= 1000 ? 3000 : 1000);
                }
                L.i(TAG, "recordTime Task=", taskTime);

                // The earlier stop task is cancelled so it cannot end this new evaluation early.
                if (feedTask != null) {
                    Lite.task.uiRemove(feedTask);
                }
                // When the timer fires, feeding stops and audio frames are disabled, which ends
                // calls to onAudioFrame.
                feedTask = new Runnable() {
                    @Override
                    public void run() {
                        if (voiceEngine != null) {
                            voiceEngine.recordStopFeed();
                        }
                        if (zeGoEngine != null) {
                            zeGoEngine.setEnableAudioFrame(false);
                        }
                    }
                };
                Lite.task.uiTime(taskTime, feedTask);

                // The listener carries speechId and this manager so results can be reported for
                // the right speech.
                AiOnVoiceListener listener = new AiOnVoiceListener(speechId, this);
                voiceEngine.recordStartFeed(coreType, text, ext, listener);
            }
        } else if (TextUtils.equals(type, "15")) {
            //start sound level
            enableSoundLevel.set(true);
            // The flag is set before the monitor starts, so the first readings already pass the
            // check in onSoundLevel.
            ZegoSoundLevelMonitor.getInstance().start();
        } else if (TextUtils.equals(type, "16")) {
            //stop sound level
            enableSoundLevel.set(false);
            // With the flag cleared, any reading that still arrives is only logged.
            ZegoSoundLevelMonitor.getInstance().stop();
        }
    }

    @Override
    public void onNewMessage(String roomId, ZegoRoomMessage[] messages) {
        for (ZegoRoomMessage message : messages) {
            int messageCategory = message.messageCategory;

            JSONObject jsonObject = new JSONObject();
            // Each room message is posted separately, and its category becomes the "type" string.
            jsonObject.put("type", String.valueOf(messageCategory));
            jsonObject.put("roomId", roomId);
            jsonObject.put("msgId", message.messageID);
            jsonObject.put("fromUserID", message.fromUserID);
            try {
                // If content is not a JSON object, the exception is swallowed and the message is
                // still posted without "data".
                jsonObject.put("data", JSON.parseObject(message.content));
            } catch (Exception e) {
            }
            postCallReceiveMessage(jsonObject);
        }
    }

    @Override
    public void onNewCommandMessage(String userId, String userName, String content) {
        JSONObject jsonObject = new JSONObject();
        // Received custom commands are reported as type "110", the same type the outgoing path
        // uses for sending them.
        jsonObject.put("type", "110");
        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        try {
            jsonObject.put("data", JSON.parseObject(content));
        } catch (Exception e) {
        }
        postCallReceiveMessage(jsonObject);
    }

    @Override
    public void onRecvMediaSideInfo(String streamId, String data) {
        // Only text that starts with "{" and ends with "}" is forwarded. It is put into "data" as
        // the raw string, not parsed.
        if (!TextUtils.isEmpty(data) && data.startsWith("{") && data.endsWith("}")) {
            //json data
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "120");

            jsonObject.put("streamId", streamId);
            try {
                jsonObject.put("data", data);
            } catch (Exception e) {
            }
            postCallReceiveMessage(jsonObject);

        }
    }

    @Override
    public void onRecvMixStreamUserData(String stream, String data) {
        if (!TextUtils.isEmpty(data) && data.startsWith("{") && data.endsWith("}")) {
            //json data
            JSONObject jsonObject = new JSONObject();
            // The shape and type "120" match onRecvMediaSideInfo, so the receiver cannot tell the
            // two sources apart by type.
            jsonObject.put("type", "120");

            jsonObject.put("streamId", stream);
            try {
                jsonObject.put("data", data);
            } catch (Exception e) {
            }
            postCallReceiveMessage(jsonObject);
        }
    }

    @Override
    public void dispose() {
        // Sound-level monitoring is stopped only if a type "15" command had enabled it.
        // super.dispose then destroys the voice engine and drops the engine and module references,
        // and the routes and cache are released last. The null checks in the callbacks make later
        // events skip work.
        setOnStarsListener(null);
        AiWebDialog.clearDialog();

        if (enableSoundLevel.get()) {
            ZegoSoundLevelMonitor.getInstance().stop();
            enableSoundLevel.set(false);
        }
        super.dispose();
        if (plugin != null) {
            for (Route route : plugin) {
                route.dispose();
            }
            plugin.clear();
            plugin = null;
        }
        if (cacheUser != null) {
            cacheUser.clear();
            cacheUser = null;
        }
    }

    @Override
    public void onAudioFrame(byte[] data) {
        // Frames arrive only while audio frames are enabled by type "14", and each one is fed with
        // its full length.
        if (voiceEngine != null) {
            voiceEngine.recordFeed(data, data.length);
        }
    }

    @Override
    public void onSoundLevel(ZegoSoundLevelInfo info) {
        // While enabled, each reading is posted as command type "15" with streamId and soundLevel,
        // and it also goes to the debug listener if one is set.
        boolean isOpen = enableSoundLevel.get();
        L.i2(TAG, "onSoundLevel->", isOpen);
        if (isOpen) {
            L.i(TAG, "onSoundLevel->", info.soundLevel);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "15");
            try {
                JSONObject json = new JSONObject();
                json.put("streamId", info.streamID);
                json.put("soundLevel", info.soundLevel);
                jsonObject.put("data", json);
            } catch (Exception e) {
            }
            postCallReceiveCommand(jsonObject);

            OnAudioFrameListener listener = getDebugOnAudioFrameListener();
            if (listener != null) {
                listener.onSoundLevel(info);
            }
        }
    }

    @Override
    public void onUpdateOnlineCount(String roomId, int count) {
        // The online count is posted as command type "40" with roomId and count.
        L.i(TAG, "onUpdateOnlineCount->id=", roomId, ",count=", count);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "40");

        JSONObject json = new JSONObject();
        json.put("roomId", roomId);
        json.put("count", count);
        jsonObject.put("data", json);

        postCallReceiveCommand(jsonObject);
    }

    // updateFlag 1 adds the user to the cache, 2 removes it
    private void updateRemoveUserState(ZegoUserState[] userStateList) {
        // Flags other than 1 and 2 are ignored. After dispose the cache is null, so nothing is
        // recorded.
        if (cacheUser != null) {
            for (ZegoUserState state : userStateList) {
                if (state.updateFlag == 1) {
                    cacheUser.put(state.userID, state);
                } else if (state.updateFlag == 2) {
                    cacheUser.remove(state.userID);
                }
            }
        }
    }

    /**
     * Role 1 maps to "Anchor" and role 2 to "Audience". Any other role leaves out the "role" key.
     */
    private JSONArray toJSONArrayStateList(Collection<ZegoUserState> userStateList) {
        JSONArray jsonArray = new JSONArray();
        for(Object obj : userStateList) {
            JSONObject jobj = new JSONObject();
            ZegoUserState state = (ZegoUserState)obj;
            jobj.put("uid", state.userID);
            jobj.put("name", state.userName);
            if (state.roomRole == 1) {
                jobj.put("role", "Anchor");
            } else if (state.roomRole == 2) {
                jobj.put("role", "Audience");
            }
            jsonArray.add(jobj);
        }
        return jsonArray;
    }

    @Override
    public void onUserUpdate(ZegoUserState[] userStateList, int updateType) {
        StringBuilder builder = new StringBuilder();
        if (userStateList != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "41");
            updateRemoveUserState(userStateList);

            JSONArray jsonArray = null;
            if (cacheUser != null) {
                jsonArray = toJSONArrayStateList(cacheUser.values());
                if (jsonArray != null) {
                    jsonObject.put("data", jsonArray);
                }
            }

            if (jsonArray != null) {
                builder.append(jsonArray.toJSONString());
            }
            postCallReceiveCommand(jsonObject);
        }
        L.i(TAG, "onUserUpdate->", builder.toString());
    }
}
