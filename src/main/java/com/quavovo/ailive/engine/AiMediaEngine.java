/*
 * Abstract base for a Zego live-room engine: subclasses supply the SDK calls (init, login, camera,
 * playback, messaging, volume), while this class keeps the shared state they and the helper
 * classes read, such as room, stream and lesson ids, the init flag, the audio-frame switch, the
 * listener references and the AiModule. startHeartbeat hands the engine to a ZogoPing, which reads
 * isZegoInited, isLoginRoom and getLessonNo and calls sendRoomMessage on each tick. dispose drops
 * the listeners and module and stops the heartbeat. Static helpers read strings, ints and byte
 * arrays out of ByteBuffers.
 */
package com.quavovo.ailive.engine;

import com.ralberen.kernel.util.L;
import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.engine.listener.OnSendMessageListener;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.prisavex.framework.disposable.Disposable;

/**
 * Listing all these callback interfaces lets one engine instance be registered as the listener for
 * each of them.
 */
public abstract class AiMediaEngine implements Disposable, IZegoInitSDKCompletionCallback, IZegoLoginCompletionCallback,
        IZegoLivePlayerCallback, IZegoLivePublisherCallback, IZegoMediaSideCallback, IZegoRoomCallback,
        IZegoAudioPrepCallback2,IZegoSoundLevelCallback, IZegoAudioRecordCallback2, IZegoIMCallback,
        OnSendMessageListener {
    protected final String TAG = "MediaEngine";

    protected final int COUNT_RELOGIN_ROOM = 3;//重新登录
    public static final int PLAY_GAME_VOLUME = 50;
    public static final int PLAY_GAME_START_REMOTEVOLUME = 100;
    public static final int PLAY_GAME_END_REMOTEVOLUME = 100;
    public static final int SEND_MESSAGE_RESEND_COUNT = 5;//发送消息重试次数

    /**
     * 初始化媒体引擎
     */
    public abstract void initEngine(AiData aiData);

    public abstract void loginRoom();

    /**
     * 退出Zego房间
     */
    public abstract void logoutRoom();

    /**
     * Plain field set via setZegoInited; when ZogoPing finds it false on a tick, it neither pings
     * nor schedules the next tick.
     */
    private boolean zegoInited = false;
    /**
     * Atomic so it can be read and written from different threads; dispose resets it to false.
     */
    protected AtomicBoolean enableAudioFrame = new AtomicBoolean(false);

    /**
     * 房间登录状态
     */
    public abstract boolean isLoginRoom();

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * zego是否初始化过了
     */
    public boolean isZegoInited() {
        return zegoInited;
    }

    public void setZegoInited(boolean inited) {
        this.zegoInited = inited;
    }

    /**
     * 设置启用音频帧输入
     */
    public final void setEnableAudioFrame(boolean enable) {
        enableAudioFrame.set(enable);
    }

    public final boolean isEnableAudioFrame() {
        return this.enableAudioFrame.get();
    }

    /**
     * 心跳
     */
    private ZogoPing mZogoPing = null;

    protected void startHeartbeat() {
        // The null check keeps a second ZogoPing from being scheduled. A ping that stopped
        // rescheduling itself still leaves this field set, so it only restarts after
        // stopHeartbeat.
        if (mZogoPing == null) {
            mZogoPing = new ZogoPing(this);
            mZogoPing.startPing();
        }
    }

    protected void stopHeartbeat() {
        if (mZogoPing != null) {
            // dispose cancels the pending tick and clears the ping's weak reference before the
            // field is dropped.
            mZogoPing.dispose();
            mZogoPing = null;
        }
    }

    /**
     * 对端播放流ID
     */
    private String streamID;

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    /**
     * 停止拍照
     */
    public abstract void stopCamera();

    /**
     * 开启拍照上传学生直播状态 提供预览view
     */
    public abstract void startCamera(Object surface, boolean open);

    /**
     * 向zego服务器发送自定义命令
     */
    public abstract void sendCustomCommand(ZegoUser[] userlist, String content);

    /**
     * 向Zego房间发送消息
     */
    public abstract void sendRoomMessage(int msgType, int msgCategory, String content);

    /**
     * 启用/禁用扬声器
     *
     * @param enable true:启用扬声器,false:禁用扬声器
     * @return true:成功，false:失败
     */
    public abstract boolean enableSpeaker(boolean enable);

    /**
     * 设置播放音量
     */
    public abstract boolean setPlayVolume(int value);

    /**
     * 设置远端音量
     */
    public abstract boolean setRemoteVolume(int value);

    public void setOnRoomMessageListener(OnRoomMessageListener onRoomMessageListener) {
        this.onRoomMessageListener = onRoomMessageListener;
        L.i(TAG, "setOnRoomMessageListener->", this.onRoomMessageListener);
    }

    public OnRoomMessageListener getOnRoomMessageListener() {
        return onRoomMessageListener;
    }

    private OnRoomMessageListener onRoomMessageListener;

    public OnAudioFrameListener getOnAudioFrameListener() {
        return onAudioFrameListener;
    }

    public void setOnAudioFrameListener(OnAudioFrameListener onAudioFrameListener) {
        this.onAudioFrameListener = onAudioFrameListener;
        L.i(TAG, "setOnAudioFrameListener->", this.onAudioFrameListener);
    }

    private OnAudioFrameListener onAudioFrameListener;

    /**
     * 释放所有的资源
     */
    @Override
    public void dispose() {
        // Only listeners, the audio-frame flag, the module and the heartbeat are released; room
        // id, stream id, lesson number and the init flag keep their values.
        L.i(this.TAG, "dispose");
        this.setEnableAudioFrame(false);
        this.setOnAudioRecordListener(null);
        this.setOnRoomMessageListener(null);
        this.setOnAudioFrameListener(null);
        this.setOnPlayStateListener(null);
        this.setOnZegoRoomUserListener(null);
        this.aiModule = null;
        this.stopHeartbeat();
    }

    /**
     * 根据字节长度获取string
     *
     * @param buffer 字节缓冲
     * @param size   字节缓冲长度
     */
    public static String getStringFrom(ByteBuffer buffer, int size) {
        // The first 4 bytes are skipped as a header (getIntFrom reads them), and the rest is read
        // by absolute index, so the buffer position does not move. Example: size 10 gives the 6
        // bytes at indexes 4..9. Sizes 1 to 3 make the array length negative, which throws. The
        // String uses the platform default charset.
        if (size == 0) {
            return "";
        }
        byte[] bytes = new byte[size - 4];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get(i + 4);
        }
        String s = new String(bytes);
        return s;
    }

    /**
     * Expects a buffer that was just written to: flip makes the written bytes readable. The loop
     * then advances position to limit, so the buffer is fully consumed afterwards.
     */
    public static byte[] bytebuffer2ByteArray(ByteBuffer buffer) {
        //重置 limit 和postion 值否则 buffer 读取数据不对
        buffer.flip();
        //获取buffer 中有效大小
        int len = buffer.limit() - buffer.position();

        byte[] bb = new byte[len];
        for (int i = 0; i < bb.length; i++) {
            bb[i] = buffer.get();
        }
        return bb;
    }

    /**
     * 根据字节长度获取字节数组
     *
     * @param buffer 字节缓冲
     * @param size   字节缓冲长度
     */
    public static byte[] toByte(ByteBuffer buffer, int size) {
        // A relative get advances the position by size and throws if fewer bytes remain. Size 0
        // gives null rather than an empty array.
        if (size == 0) {
            return null;
        }
        byte[] data = new byte[size];
        buffer.get(data, 0, size);
        return data;
    }

    /**
     * 根据字节长度获取int
     *
     * @param buffer 字节缓冲
     * @param size   字节缓冲长度
     */
    public static int getIntFrom(ByteBuffer buffer, int size) {
        // Reads a big-endian int from absolute indexes 0..3; the & 0xff keeps a negative byte from
        // sign-extending over the higher bits. Example: bytes 00 00 01 02 give 258. The -1
        // returned for size 0 equals the value of bytes FF FF FF FF.
        if (size == 0) {
            return -1;
        } else {
            return ((buffer.get(0) & 0xff) << 24) | ((buffer.get(1) & 0xff) << 16) | ((buffer.get(2) & 0xff) << 8) | (buffer.get(3) & 0xff);
        }
    }

    private OnPlayStateListener onPlayStateListener;

    public OnPlayStateListener getOnPlayStateListener() {
        return onPlayStateListener;
    }

    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    public abstract void startPlayingStream(String streamID, Object surface);

    private AiModule aiModule;

    public AiModule getAiModule() {
        return aiModule;
    }

    public void setAiModule(AiModule aiModule) {
        this.aiModule = aiModule;
    }

    /////////////////////// 属性 ///////////////////////////////////

    /**
     * 课程编号
     */
    private String lessonNo;

    public OnAudioRecordListener getOnAudioRecordListener() {
        return onAudioRecordListener;
    }

    public void setOnAudioRecordListener(OnAudioRecordListener onAudioRecordListener) {
        this.onAudioRecordListener = onAudioRecordListener;
    }

    private OnAudioRecordListener onAudioRecordListener;

    /**
     * ZogoPing puts this value in the lessonNo field of each ping.
     */
    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public OnZegoRoomUserListener getOnZegoRoomUserListener() {
        return onZegoRoomUserListener;
    }

    public void setOnZegoRoomUserListener(OnZegoRoomUserListener onZegoRoomUserListener) {
        this.onZegoRoomUserListener = onZegoRoomUserListener;
    }

    private OnZegoRoomUserListener onZegoRoomUserListener;
}
