/*
 * Exposes static handlers that the web page calls through the hybrid bridge for messages,
 * commands, events, stars, logs and class tips, plus static entry points that native code uses to
 * push messages, commands and RTC events back into the page. All state is static and shared. The
 * JSCallback stored by bingProxy is the only path back to the page, and initCallBack gates every
 * push. Messages that arrive before binding are queued in msgCachaItemList and replayed when
 * sendMessage with type "3" binds the proxy. reset returns the class to the unbound, queuing
 * state.
 */
package com.cytetor.live.hybrid.api;

import android.Manifest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.hybrid.listener.OnHybridInitListener;
import com.cytetor.live.hybrid.listener.OnHybridListener;
import com.cytetor.live.hybrid.listener.OnStarsChangeListener;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.util.SystemUtil;

public class LiveRtcApi implements JsPlugin
{
    public static String RegisterName = "livertc";
    /**
     * Holds messages received while initCallBack is false; receiveMessage fills it and
     * checkCacheMessage drains it.
     */
    private static List<MsgCachaItem> msgCachaItemList = new ArrayList<>();
    /**
     * Page handler names for channel and peer messages, both "receiveMessage" by default;
     * bingProxy replaces them when its args carry that key.
     */
    private static String receiveChannelCallback = "receiveMessage";
    private static String receiveCallback = "receiveMessage";
    /**
     * Set by bingProxy. Until it is set, receiveMessage queues instead of delivering, and
     * receiveCommand, onRtcEventToWeb and the permission push drop their events.
     */
    private static boolean initCallBack = false;
    private static OnHybridListener commandListener;
    private static OnHybridInitListener initCommandListener;
    private static OnStarsChangeListener onStarsChangeListener;
    /**
     * Callback from the latest bingProxy call, reused for every push to the page.
     */
    private static JSCallback jsCallback;

    /**
     * Clears the queue, the bound flag, commandListener and onStarsChangeListener, so later
     * messages queue again until the next bind; jsCallback and initCommandListener are kept.
     */
    public static void reset()
    {
        if(msgCachaItemList != null)
        {
            msgCachaItemList.clear();
        }
        initCallBack = false;
        commandListener = null;
        onStarsChangeListener = null;
    }

    public static void version(HybridInterface nativeInterface, String args, JSCallback callback)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("versioin", "1.0.0");
        callback.applySuccess(jsonObject);
    }

    /**
     * Reads starsCount and totalScore as strings and delivers them on the UI thread. The listener
     * is read again inside the runnable because reset or setOnStarsChangeListener can clear it
     * before the task runs. Success is returned without waiting for delivery.
     */
    public static void setStars(HybridInterface nativeInterface, String args, JSCallback jsCallback)
    {
        L.i(RegisterName, new String[]{"setStars->", args});
        if(!TextUtils.isEmpty(args))
        {
            JSONObject jsonObject = JSON.parseObject(args);
            final String starsCount = jsonObject.getString("starsCount");
            final String totalScore = jsonObject.getString("totalScore");
            if(onStarsChangeListener != null)
            {
                Lite.task.ui(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        OnStarsChangeListener listener = onStarsChangeListener;
                        if(listener != null)
                        {
                            listener.onStarsChange(starsCount, totalScore);
                        }
                    }
                });
            }
        }
        jsCallback.applySuccess("");
    }

    //支持webrtc的小班课回调
    public static void studentClassState(HybridInterface hybridInterface, String args, JSCallback callback)
    {
        L.i(RegisterName, new String[]{"studentClassState->", args});
        //custom:{"classInfo":"2222"}
        if(!TextUtils.isEmpty(args))
        {
            JSONObject jsonObject = JSON.parseObject(args);
            if(jsonObject.containsKey("classInfo"))
            {
                String data = jsonObject.getString("classInfo");
                if(!TextUtils.isEmpty(data))
                {
                    //添加到消息界面
                    final TipsEvent tipsEvent = TipsEvent.build(TipsEvent.TYPE_TIPS, data, System.currentTimeMillis());
                    Lite.task.ui(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //消息界面展示
                            TipsEventManager.getInstance().addMessage(tipsEvent);
                        }
                    });
                }
            }
        }

        callback.applySuccess("");
    }

    /*
     * 打印调试log
     */
    public static void log(HybridInterface hybridInterface, String args, JSCallback jsCallback)
    {
        L.i(RegisterName, new String[]{"livertc:log->", args});
        if(!TextUtils.isEmpty(args))
        {
            JSONObject jsonObject = JSON.parseObject(args);
            if(jsonObject.containsKey("log"))
            {
                String log = jsonObject.getString("log");
                L.i(RegisterName, log);
            }
        }
        jsCallback.applySuccess();
    }

    /*
     * 绑定接口回调
     *
     */
    public static void bingProxy(HybridInterface nativeInterface, String args, JSCallback jsCallback)
    {
        L.i(RegisterName, "--->bingProxy");
        LiveRtcApi.jsCallback = jsCallback;
        if(!TextUtils.isEmpty(args))
        {
            JSONObject json = JSON.parseObject(args);
            if(json != null)
            {
                if(json.containsKey("receiveMessage"))
                {
                    receiveCallback = json.getString("receiveMessage");
                }

                if(json.containsKey("receiveMessage"))
                {
                    receiveChannelCallback = json.getString("receiveMessage");
                }
            }
        }
        initCallBack = true;
    }

    /*
    * 发送消息
    */
    public static void sendMessage(HybridInterface nativeInterface, String args, JSCallback jsCallback)
    {
        if(!TextUtils.isEmpty(args))
        {
            JSONObject jsonObject = JSON.parseObject(args);
            String type = jsonObject.getString("type");
            String data = jsonObject.getString("data");
            String account = jsonObject.getString("account");
            IRtmClient imIns = IRtmClient.getInstance();
            L.i(RegisterName, new String[]{"--->sendMessage: type=", type});
            if(imIns != null)
            {
                if(TextUtils.equals(type, "1"))
                {
                    imIns.sendChannelMessage(account, data);
                }
                else if(TextUtils.equals(type, "2"))
                {
                    imIns.sendP2PMessage(account, data, "");
                }
                else if(TextUtils.equals(type, "3"))
                {
                    bingProxy(nativeInterface, args, jsCallback);
                    // Must come after bingProxy. The replay goes through receiveMessage, which
                    // would queue every item again if initCallBack were still false.
                    checkCacheMessage();
                    if(initCommandListener != null)
                    {
                        initCommandListener.onHybridInit();
                    }
                }
                else if(TextUtils.equals(type, "4"))
                {
                    imIns.sendChannelMessageForce(account, data);
                }
            }
        }
        jsCallback.applySuccess();
    }

    /**
     * Copies the queue and clears it before posting the replay. A message arriving in between is
     * delivered directly, since binding has already happened, and the posted task replays the
     * copied items in arrival order. Exceptions are only printed.
     */
    private static void checkCacheMessage()
    {
        try
        {
            final List<MsgCachaItem> cached = new ArrayList<>(msgCachaItemList);
            msgCachaItemList.clear();
            Lite.task.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for(final MsgCachaItem item : cached)
                    {
                        receiveMessage(item.channel, item.channelId, item.account, item.message);
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 接收消息
     *
     * @param channel    是否频道消息
     * @param channelId  频道id
     * @param fromUserId 用户id
     * @param message    消息体
     */
    public static void receiveMessage(boolean channel, String channelId, String fromUserId, String message)
    {
        L.i(RegisterName, "--->receiveMessage");
        if(initCallBack)
        {
            if(channel)
            {
                receiveChannelMessageImpl(channelId, fromUserId, message);
            }
            else
            {
                receiveMessageImpl(channelId, fromUserId, message);
            }
        }
        else
        {
            MsgCachaItem item = new MsgCachaItem();
            item.channel = channel;
            item.channelId = channelId;
            item.account = fromUserId;
            item.message = message;
            msgCachaItemList.add(item);
        }
    }

    /*
     * 发送命令
     */
    public static void sendCommd(HybridInterface nativeInterface, String args, JSCallback jsCallback)
    {
        L.i(RegisterName, "--->sendCommd");
        if(!TextUtils.isEmpty(args))
        {
            if(commandListener != null)
            {
                JSONObject jsonObject = JSON.parseObject(args);
                int type = -1;
                if(jsonObject.containsKey("type"))
                {
                    type = jsonObject.getIntValue("type");
                }

                commandListener.onReceiveHybridCommand(args, jsonObject, type);
            }
        }
        jsCallback.applySuccess();
    }

    /**
     * 接收命令
     */
    public static void receiveCommand(JSONObject json)
    {
        L.i(RegisterName, "--->receiveCommand");
        if(initCallBack)
        {
            try
            {
                if(jsCallback != null)
                {
                    jsCallback.applyHandlerName("receiveCommand", json.toJSONString());
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * 接收H5端向APP发送的事件
     */
    public static void onWebEventToApp(HybridInterface hybridInterface, String args, JSCallback callback)
    {
        L.i(RegisterName, new String[]{"onWebEventToApp->", args});
        if(!TextUtils.isEmpty(args) && initCommandListener != null)
        {
            JSONObject jsonObject = JSON.parseObject(args);
            String event = "";
            if(jsonObject.containsKey("event"))
            {
                event = jsonObject.getString("event");
            }
            if(!TextUtils.isEmpty(event))
            {
                initCommandListener.onRouteToApp(args, jsonObject, event);
            }
        }

        if(callback != null)
        {
            callback.applySuccess();
        }
    }

    /**
     * 向Web端发送rtc事件
     */
    public static void onRtcEventToWeb(JSONObject args)
    {
        L.i(RegisterName, new String[]{"onRtcEventToWeb->", args.toJSONString()});
        if(initCallBack)
        {
            try
            {
                if(jsCallback != null)
                {
                    jsCallback.applyHandlerName("onRtcEventToWeb", args.toJSONString());
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /***
     * 向webview发送 相机、音频和存储 权限是否已经授权
     */
    public static void sendRtcEventToWebPermission(boolean isPad)
    {
        L.i(RegisterName, "sendRtcEventToWebPermission");
        JSONObject jsonObject = new JSONObject();
        boolean camera = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.CAMERA);
        boolean record_audio = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean storage = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        jsonObject.put("camera", camera);
        jsonObject.put("record_audio", record_audio);
        jsonObject.put("storage", storage);
        JSONObject result = buildSendJSONObject("permission", isPad, jsonObject);
        L.i(RegisterName, new String[]{"sendRtcEventToWebPermission-->", result.toJSONString()});
        if(initCallBack)
        {
            try
            {
                if(jsCallback != null)
                {
                    jsCallback.applyHandlerNameJSON("onRtcEventToWeb", result);
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Concatenates the three permission booleans in camera, audio, storage order. For example,
     * granted camera, denied audio and granted storage give "truefalsetrue", so the string changes
     * whenever any grant changes.
     */
    public static String permissionKey()
    {
        String result = "";
        boolean camera = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.CAMERA);
        boolean record_audio = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean storage = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result = "" + camera + record_audio + storage;
        return result;
    }

    /**
     * 设置H5发送命令的监听
     */
    public static void setCommandListener(OnHybridListener listener)
    {
        commandListener = listener;
    }

    /**
     * 设置H5发送给APP事件监听
     */
    public static void setInitCommandListener(OnHybridInitListener listener)
    {
        initCommandListener = listener;
    }

    /**
     * Builds a type 2 payload with data and account; the channel argument is not included. Sends
     * it to the receiveCallback handler.
     */
    private static void receiveMessageImpl(String channel, String account, String message)
    {
        JSONObject result = new JSONObject();
        result.put("type", 2);
        result.put("data", message);
        result.put("account", account);

        if(jsCallback != null && !TextUtils.isEmpty(receiveChannelCallback))
        {
            jsCallback.applyHandlerName(receiveCallback, result.toJSONString());
        }
    }

    /**
     * Builds a type 1 payload that also carries channelId, and sends it to the
     * receiveChannelCallback handler.
     */
    private static void receiveChannelMessageImpl(String channel, String account, String message)
    {
        JSONObject result = new JSONObject();
        result.put("type", 1);
        result.put("data", message);
        result.put("account", account);
        result.put("channelId", channel);

        if(jsCallback != null && !TextUtils.isEmpty(receiveChannelCallback))
        {
            jsCallback.applyHandlerName(receiveChannelCallback, result.toJSONString());
        }
    }

    /**
     * Holds the arguments of one receiveMessage call so it can be replayed unchanged; account
     * holds the sender id.
     */
    public static class MsgCachaItem
    {
        public boolean channel;
        public String channelId;
        public String account;
        public String message;
    }

    public static void setOnStarsChangeListener(OnStarsChangeListener onStarsChangeListener)
    {
        LiveRtcApi.onStarsChangeListener = onStarsChangeListener;
    }

    /**
     * @param data  返回类型是JSONObject
     */
    public static final JSONObject buildSendJSONObject(String event, boolean isPad, JSONObject data)
    {
        JSONObject result = new JSONObject();
        result.put("event", event);
        if(isPad)
        {
            result.put("device", "pad");
        }
        else
        {
            result.put("device", "phone");
        }
        if(data != null)
        {
            result.put("data", data);
        }
        return result;
    }

}
