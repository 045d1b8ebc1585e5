// Stand-in for the Agora RTC SDK (io.agora.rtc): the engine, a device here. It keeps the settings it is given,
// joins and leaves channels shared by the engines of this process and reports join, user joined/offline and leave
// to its handler; no audio or video flows.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new ConcurrentHashMap<>();
    private static RtcEngine sInstance;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    /**
     * Events arrive on the main thread in this stub, while the Agora engine calls its handler on a
     * thread of its own.
     */
    private final Handler events = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private long joinTime;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are needed");
        }
        sInstance = new RtcEngine(appId, handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance = null;
        }
    }

    /**
     * This stub returns a fixed string, while the Agora method reports the version of the native
     * library.
     */
    public static String getSdkVersion() {
        return "3.0.0-standin";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // An empty token gives -2 here, while the Agora engine accepts a null token for projects
        // that do not require one.
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(token)) {
            return -2;
        }
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : (int) (System.nanoTime() & 0x7fffffff);
        joinTime = System.currentTimeMillis();
        List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new CopyOnWriteArrayList<>());
        final int myUid = uid;
        events.post(() -> handler.onJoinChannelSuccess(channelName, myUid, 0));
        for (RtcEngine other : members) {
            final int otherUid = other.uid;
            events.post(() -> handler.onUserJoined(otherUid, 0));
            events.post(() -> other.handler.onUserJoined(myUid, 0));
        }
        members.add(this);
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> members = CHANNELS.get(channel);
        if (members != null) {
            members.remove(this);
            final int myUid = uid;
            for (RtcEngine other : members) {
                events.post(() -> other.handler.onUserOffline(myUid, 0));
            }
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
        stats.users = members == null ? 1 : members.size() + 1;
        events.post(() -> handler.onLeaveChannel(stats));
        channel = null;
        return 0;
    }

    public int renewToken(String token) {
        return TextUtils.isEmpty(token) ? -2 : 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int startPreview() {
        return videoEnabled ? 0 : -1;
    }

    public int stopPreview() {
        return 0;
    }

    /**
     * This stub binds no view, while the Agora engine renders the local video into the canvas's
     * view.
     */
    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }
}
