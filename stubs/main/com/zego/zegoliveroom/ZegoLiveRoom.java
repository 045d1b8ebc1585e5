// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): the room engine. Rooms live in this process:
// login, room messages, custom commands, user and stream updates reach the other members of the same room.
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ZegoLiveRoom {

    public interface SDKContextEx {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();

        long getLogFileSize();

        String getSubLogFolder();

        IZegoLogHookCallback getLogHookCallback();
    }

    /** AppID or AppSign rejected. */
    public static final int ERROR_APP_SIGN = 20000001;
    public static final int ERROR_ROOM_NOT_EXIST = 10000104;
    public static final int ERROR_STREAM_NOT_EXIST = 10000105;
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;

    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static SDKContextEx sContext;
    private static String sUserID;
    private static String sUserName;

    private static final class Room {
        final String id;
        final List<ZegoLiveRoom> members = new ArrayList<>();
        final Map<String, ZegoStreamInfo> streams = new LinkedHashMap<>();
        final Map<String, ZegoLiveRoom> owners = new HashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    private final String userID = sUserID;
    private final String userName = sUserName;
    private boolean inited;
    private boolean audienceCreateRoom = true;
    private boolean userStateUpdate;
    private Room room;
    private int role;
    private volatile boolean paused;
    private ZegoAvConfig avConfig;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoIMCallback imCallback;
    private volatile IZegoAudioRecordCallback2 recordCallback;
    private volatile IZegoAudioPrepCallback2 prepCallback;
    private ZegoAudioRecordConfig recordConfig;
    private ZegoExtPrepSet prepSet;
    private volatile Thread capture;

    public static boolean setSDKContext(SDKContextEx context) {
        sContext = context;
        return true;
    }

    /**
     * Ignored in this stub; in the SDK this switches between its test and production environments.
     */
    public static void setTestEnv(boolean test) {
    }

    public static boolean setUser(String userID, String userName) {
        sUserID = userID;
        sUserName = userName;
        return true;
    }

    public static void setAudioDeviceMode(int mode) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Any non-zero appID with a non-empty sign passes here, while the SDK checks the pair itself;
     * the so path, log path, log size and log hook of sContext are never read.
     */
    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        if (sContext == null || userID == null) {
            return false;
        }
        inited = appID != 0 && appSign != null && appSign.length > 0;
        final int code = inited ? 0 : ERROR_APP_SIGN;
        post(() -> callback.onInitSDK(code));
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        inited = false;
        return true;
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
        this.audienceCreateRoom = audienceCreateRoom;
        this.userStateUpdate = userStateUpdate;
    }

    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (!inited || room != null || roomID == null) {
            return false;
        }
        final List<ZegoLiveRoom> others;
        final ZegoStreamInfo[] streams;
        synchronized (ROOMS) {
            Room r = ROOMS.get(roomID);
            if (r == null && role != 1 && !audienceCreateRoom) {
                post(() -> callback.onLoginCompletion(ERROR_ROOM_NOT_EXIST, null));
                return true;
            }
            if (r == null) {
                r = new Room(roomID);
                ROOMS.put(roomID, r);
            }
            room = r;
            this.role = role;
            others = new ArrayList<>(r.members);
            r.members.add(this);
            streams = r.streams.values().toArray(new ZegoStreamInfo[0]);
        }
        final int count = others.size() + 1;
        post(() -> callback.onLoginCompletion(0, streams));
        ZegoUserState[] all = new ZegoUserState[others.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = others.get(i).state(1);
        }
        if (all.length > 0) {
            userUpdate(all, 1);
        }
        onlineCount(roomID, count);
        for (ZegoLiveRoom other : others) {
            other.userUpdate(new ZegoUserState[]{state(1)}, 2);
            other.onlineCount(roomID, count);
        }
        startCapture();
        return true;
    }

    public boolean logoutRoom() {
        Room r = room;
        if (r == null) {
            return true;
        }
        room = null;
        capture = null;
        final List<ZegoLiveRoom> others;
        final List<ZegoStreamInfo> removed = new ArrayList<>();
        synchronized (ROOMS) {
            r.members.remove(this);
            for (String id : new ArrayList<>(r.streams.keySet())) {
                if (r.owners.get(id) == this) {
                    removed.add(r.streams.remove(id));
                    r.owners.remove(id);
                }
            }
            if (r.members.isEmpty()) {
                ROOMS.remove(r.id);
            }
            others = new ArrayList<>(r.members);
        }
        for (ZegoLiveRoom other : others) {
            if (!removed.isEmpty()) {
                other.streamUpdated(STREAM_DELETED, removed.toArray(new ZegoStreamInfo[0]), r.id);
            }
            other.userUpdate(new ZegoUserState[]{state(2)}, 2);
            other.onlineCount(r.id, others.size());
        }
        return true;
    }

    /**
     * The type argument is ignored and sending never fails; the SDK can report a send error
     * through the callback.
     */
    public boolean sendRoomMessage(int type, int category, String content, final IZegoRoomMessageCallback callback) {
        final Room r = room;
        if (r == null) {
            return false;
        }
        final ZegoRoomMessage message = new ZegoRoomMessage();
        message.fromUserID = userID;
        message.messageID = IDS.incrementAndGet();
        message.content = content;
        message.messageCategory = category;
        for (final ZegoLiveRoom other : others(r)) {
            post(() -> {
                IZegoIMCallback c = other.imCallback;
                if (c != null) {
                    c.onRecvRoomMessage(r.id, new ZegoRoomMessage[]{message});
                }
            });
        }
        if (callback != null) {
            post(() -> callback.onSendRoomMessage(0, r.id, message.messageID));
        }
        return true;
    }

    public boolean sendCustomCommand(ZegoUser[] users, final String content, final IZegoCustomCommandCallback callback) {
        final Room r = room;
        if (r == null || users == null || users.length == 0) {
            return false;
        }
        for (final ZegoLiveRoom other : others(r)) {
            for (ZegoUser user : users) {
                if (user != null && other.userID.equals(user.userID)) {
                    post(() -> {
                        IZegoRoomCallback c = other.roomCallback;
                        if (c != null) {
                            c.onRecvCustomCommand(userID, userName, content, r.id);
                        }
                    });
                    break;
                }
            }
        }
        if (callback != null) {
            post(() -> callback.onSendCustomCommand(0, r.id));
        }
        return true;
    }

    /**
     * The title and flag are ignored and no media is sent: the publish state always reports
     * success, and other members learn only of the stream's info.
     */
    public boolean startPublishing(final String streamID, String title, int flag) {
        final Room r = room;
        if (r == null || streamID == null) {
            return false;
        }
        final ZegoStreamInfo info = new ZegoStreamInfo();
        info.streamID = streamID;
        info.userID = userID;
        info.userName = userName;
        info.streamNID = (int) IDS.incrementAndGet();
        synchronized (ROOMS) {
            r.streams.put(streamID, info);
            r.owners.put(streamID, this);
        }
        post(() -> {
            IZegoLivePublisherCallback c = publisherCallback;
            if (c != null) {
                c.onPublishStateUpdate(0, streamID, new HashMap<String, Object>());
            }
        });
        for (ZegoLiveRoom other : others(r)) {
            other.streamUpdated(STREAM_ADDED, new ZegoStreamInfo[]{info}, r.id);
        }
        return true;
    }

    public boolean stopPublishing() {
        Room r = room;
        if (r == null) {
            return false;
        }
        List<ZegoStreamInfo> removed = new ArrayList<>();
        synchronized (ROOMS) {
            for (String id : new ArrayList<>(r.streams.keySet())) {
                if (r.owners.get(id) == this) {
                    removed.add(r.streams.remove(id));
                    r.owners.remove(id);
                }
            }
        }
        if (!removed.isEmpty()) {
            for (ZegoLiveRoom other : others(r)) {
                other.streamUpdated(STREAM_DELETED, removed.toArray(new ZegoStreamInfo[0]), r.id);
            }
        }
        return true;
    }

    /**
     * The view is ignored and nothing is rendered; only the play state and the owner's configured
     * capture size are reported, where the SDK decodes and draws the stream.
     */
    public boolean startPlayingStream(final String streamID, Object view) {
        Room r = room;
        if (r == null || streamID == null) {
            return false;
        }
        final ZegoLiveRoom owner;
        synchronized (ROOMS) {
            owner = r.owners.get(streamID);
        }
        post(() -> {
            IZegoLivePlayerCallback c = playerCallback;
            if (c == null) {
                return;
            }
            c.onPlayStateUpdate(owner != null ? 0 : ERROR_STREAM_NOT_EXIST, streamID);
            if (owner != null && owner.avConfig != null) {
                c.onVideoSizeChangedTo(streamID, owner.avConfig.getVideoCaptureResolutionWidth(),
                        owner.avConfig.getVideoCaptureResolutionHeight());
            }
        });
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return true;
    }

    /**
     * The view is ignored and no preview is drawn, unlike the SDK.
     */
    public boolean setPreviewView(Object view) {
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean setAppOrientation(int rotation) {
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        avConfig = config;
        return true;
    }

    /** The camera is a plain one: it reports the configured capture size. */
    public boolean startPreview() {
        final ZegoAvConfig config = avConfig;
        if (config != null) {
            post(() -> {
                IZegoLivePublisherCallback c = publisherCallback;
                if (c != null) {
                    c.onCaptureVideoSizeChangedTo(config.getVideoCaptureResolutionWidth(),
                            config.getVideoCaptureResolutionHeight());
                }
            });
        }
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    /**
     * Speaker routing, play volume, echo cancellation, gain control and noise suppression all
     * return true with no effect here, while the SDK applies them to its audio.
     */
    public boolean enableSpeaker(boolean enable) {
        return true;
    }

    public boolean setPlayVolume(int volume) {
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        return true;
    }

    public boolean enableAEC(boolean enable) {
        return true;
    }

    public boolean enableAGC(boolean enable) {
        return true;
    }

    public boolean enableAECWhenHeadsetDetected(boolean enable) {
        return true;
    }

    public boolean setNoiseSuppressMode(int mode) {
        return true;
    }

    /**
     * The module argument is ignored: any call stops the silent capture frames, while the SDK
     * pauses only the named module.
     */
    public void pauseModule(int module) {
        paused = true;
    }

    public void resumeModule(int module) {
        paused = false;
    }

    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        recordConfig = config;
        return true;
    }

    public void setZegoAudioRecordCallback(IZegoAudioRecordCallback2 callback) {
        recordCallback = callback;
    }

    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet set) {
        prepCallback = callback;
        prepSet = set;
    }

    public boolean setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
        return true;
    }

    public boolean setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
        return true;
    }

    public boolean setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
        return true;
    }

    public boolean setZegoIMCallback(IZegoIMCallback callback) {
        imCallback = callback;
        return true;
    }

    private List<ZegoLiveRoom> others(Room r) {
        synchronized (ROOMS) {
            List<ZegoLiveRoom> list = new ArrayList<>(r.members);
            list.remove(this);
            return list;
        }
    }

    private ZegoUserState state(int flag) {
        ZegoUserState state = new ZegoUserState();
        state.userID = userID;
        state.userName = userName;
        state.updateFlag = flag;
        state.roomRole = role;
        return state;
    }

    private void userUpdate(final ZegoUserState[] states, final int type) {
        if (!userStateUpdate) {
            return;
        }
        post(() -> {
            IZegoIMCallback c = imCallback;
            if (c != null) {
                c.onUserUpdate(states, type);
            }
        });
    }

    private void onlineCount(final String roomID, final int count) {
        post(() -> {
            IZegoIMCallback c = imCallback;
            if (c != null) {
                c.onUpdateOnlineCount(roomID, count);
            }
        });
    }

    private void streamUpdated(final int type, final ZegoStreamInfo[] streams, final String roomID) {
        post(() -> {
            IZegoRoomCallback c = roomCallback;
            if (c != null) {
                c.onStreamUpdated(type, streams, roomID);
            }
        });
    }

    /**
     * The microphone is a plain one: while in a room it hands 20 ms frames of silence to the pre-processing
     * and record callbacks, on its own thread as the SDK does.
     */
    private void startCapture() {
        final Thread thread = new Thread("zego-capture") {
            @Override
            public void run() {
                while (capture == this) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ZegoExtPrepSet set = prepSet;
                    int rate = set != null && set.sampleRate > 0 ? set.sampleRate : 16000;
                    int channels = set != null && set.channel > 0 ? set.channel : 1;
                    IZegoAudioPrepCallback2 prep = prepCallback;
                    IZegoAudioRecordCallback2 record = recordCallback;
                    if (paused || capture != this) {
                        continue;
                    }
                    int samples = rate / 50;
                    byte[] pcm = new byte[samples * channels * 2];
                    if (prep != null) {
                        ZegoAudioFrame frame = new ZegoAudioFrame();
                        frame.samples = samples;
                        frame.bytesPerSample = 2;
                        frame.channels = channels;
                        frame.sampleRate = rate;
                        frame.bufLen = pcm.length;
                        frame.buffer = ByteBuffer.wrap(pcm);
                        prep.onAudioPrep(frame);
                    }
                    ZegoAudioRecordConfig config = recordConfig;
                    if (record != null && config != null) {
                        record.onAudioRecordCallback(pcm, rate, channels, 2, config.mask);
                    }
                }
            }
        };
        thread.setDaemon(true);
        capture = thread;
        thread.start();
    }
}
