/*
 * Abstract base for a real-time audio and video engine: subclasses implement creating, joining and
 * leaving a channel, video setup and audio muting, while this class keeps the listeners and
 * settings they share. Channel-join and user-joined events reach registered
 * SimpleRtcChannelListener objects through the protected notify methods, and quality listeners
 * reach subclasses as a snapshot list. Channel id, teacher uid, module, state bridge and the flags
 * are plain fields set and read from outside. destroy empties both listener lists and drops the
 * video listener, module and state bridge.
 */
package com.cytetor.rtc;

import android.view.SurfaceView;

import com.cytetor.live.module.Module;
import com.cytetor.live.module.State;
import com.cytetor.rtc.listener.IRtcQualityListener;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.cytetor.rtc.listener.SimpleRtcChannelListener;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;

/**
 * 实时音视频服务
 */

public abstract class IRtcEngine {
    /**
     * Single video listener slot: setting a new one replaces the previous one, and destroy sets it
     * to null.
     */
    private IRtcVideoListener rtcVideoListener;

    /**
     * Kept free of duplicates by addQualityListener; subclasses get it as a copy from
     * listQualityListeners.
     */
    private List<IRtcQualityListener> qualityListener = new ArrayList<>();

    /**
     * Unlike the quality list, this list may hold the same object twice, and that object is then
     * notified twice for each event.
     */
    private List<SimpleRtcChannelListener> simpleChannelListeners = new ArrayList<>();

    private String channelId;

    private String logFile;

    private int mTeacherUid;

    /**
     * Audio starts enabled and classroom mode disabled until the setters change them.
     */
    private boolean audio = true;

    private boolean classRoom = false;

    private boolean isIncoming;

    private Module module;

    private State stateBridge;

    /**
     * Returns if the Rtc engine instance is destroyed.
     * @return true if the Rtc engine instance is destroyed.
     * false if the Rtc engine instance is not destroyed.
     */
    public abstract boolean isDestroy();
    
    public abstract void create(String appId, String channelName, String token);

    public abstract void joinChannel();

    public abstract boolean isJoinChannel();

    public abstract void leaveChannel();

    public abstract void setEnableVideo(boolean enable);

    public abstract boolean isEnableVideo();

    public abstract void startLocalPreview();

    public abstract void stopLocalPreview();

    public abstract void setupLocalVideo(SurfaceView videoView, int renderMode, int uid);

    public abstract void setupRemoteVideo(SurfaceView videoView, int renderMode, int uid);

    public abstract void muteLocalAudioStream(boolean mute);

    public abstract void muteAllRemoteAudioStreams(boolean mute);

    public abstract void enableLocalVideo(boolean enabled);

    public abstract boolean isEnableLocalVideo();

    /**
     * Channel id, log file, teacher uid and the flags keep their values here, and the emptied
     * lists still accept new listeners afterwards.
     */
    public void destroy() {
        rtcVideoListener = null;

        if (qualityListener != null) {
            qualityListener.clear();
        }

        if (simpleChannelListeners != null) {
            simpleChannelListeners.clear();
        }

        stateBridge = null;

        module = null;
    }

    /**
     * Passes the task to Lite.task.ui, so subclasses have one helper for scheduling work there.
     */
    protected void uiTask(Runnable task) {
        Lite.task.ui(task);
    }

    /********************************** listener *************************************/
    public void addSimpleChannelListener(SimpleRtcChannelListener simpleRtcChannelListener) {
        simpleChannelListeners.add(simpleRtcChannelListener);
    }

    public void removeSimpleChannelListener(SimpleRtcChannelListener simpleRtcChannelListener) {
        simpleChannelListeners.remove(simpleRtcChannelListener);
    }

    protected void notifySimpleChannelListener(String channel, int uid, int elapsed) {
        // Iterating a copy lets a listener add or remove listeners inside its own callback without
        // disturbing this loop; such changes apply from the next event.
        List<SimpleRtcChannelListener> iRtcChannelListeners = new ArrayList<>(simpleChannelListeners);
        for (SimpleRtcChannelListener l : iRtcChannelListeners) {
            l.onRtcJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    protected void notifyUserJoinedListener(int uid, int elapsed) {
        List<SimpleRtcChannelListener> iRtcChannelListeners = new ArrayList<>(simpleChannelListeners);
        for (SimpleRtcChannelListener l : iRtcChannelListeners) {
            l.onRtcUserJoined(uid, elapsed);
        }
    }

    /**
     * Builds a new list on each call, so callers may iterate it while listeners are added or
     * removed.
     */
    protected List<IRtcQualityListener> listQualityListeners() {
        List<IRtcQualityListener> listeners = new ArrayList<>();
        listeners.addAll(qualityListener);
        return listeners;
    }

    public void addQualityListener(IRtcQualityListener listener) {
        // contains compares with equals, so an equal listener added twice is stored once, and one
        // remove call drops it.
        if (!qualityListener.contains(listener)) {
            qualityListener.add(listener);
        }
    }

    public void removeQualityListener(IRtcQualityListener listener) {
        qualityListener.remove(listener);
    }

    /**
     * Unlike destroy, this leaves the channel listeners and the other references untouched.
     */
    protected void clearQualityListener() {
        qualityListener.clear();
    }

    /********************************** setting *************************************/

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isClassRoom() {
        return classRoom;
    }

    public void setClassRoom(boolean classRoom) {
        this.classRoom = classRoom;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public IRtcVideoListener getRtcVideoListener() {
        return rtcVideoListener;
    }

    public void setRtcVideoListener(IRtcVideoListener rtcVideoListener) {
        this.rtcVideoListener = rtcVideoListener;
    }

    public int getTeacherUid() {
        return mTeacherUid;
    }

    public void setTeacherUid(int teacherUid) {
        mTeacherUid = teacherUid;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public State getStateBridge() {
        return stateBridge;
    }

    public void setStateBridge(State state) {
        this.stateBridge = state;
    }

}
