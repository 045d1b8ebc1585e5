/*
 * Wraps the Agora RtcEngine for a call or classroom session. create() builds and configures the
 * engine, its log file and its event handler. joinChannel() joins the messaging channel through
 * IRtmClient, then fetches a token asynchronously before joining the media channel. destroy()
 * tears all of this down. Engine events come back through the listener interfaces this class
 * implements; they drive the shared mJoin flag, the join and reconnection timeout runnables, token
 * renewal, and ending the module's session. create() must run first, because it builds the engine
 * and the event handler that the other methods use.
 */
package com.cytetor.rtc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.module.Module;
import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.conf.AgoraConfig;
import com.cytetor.rtc.impl.BluetoothFixTask;
import com.cytetor.rtc.listener.IRtcQualityListener;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.cytetor.rtc.listener.SimpleEngineEventHandlerImpl;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.quavovo.dialog.TipsDialog;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.rtm.MediaUid;
import org.prisavex.framework.rtm.OnTokenListener;
import org.prisavex.framework.util.StringCompat;

/**
 * Implements its own listener interfaces so the event handler built in create() can deliver
 * connection, channel, quality, token and headset events straight back to this object.
 */
public class AgoraRtcEngine extends IRtcEngine implements OnLiveStateListener,
        IRtcStateListener,
        IRtcChannelListener,
        IRtcQualityListener,
        OnTokenListener {

    /**
     * 35000 ms, the same limit that joinTimeOut checks as 35 * 1000.
     */
    public static final long MAX_JOIN_CHANNEL_TIME = 35000;
    final String TAG = "RtcEngine";
    /**
     * Null before create() and after destroy(); tasks posted to the UI thread re-check it because
     * destroy() can run between posting and running.
     */
    private RtcEngine mRtcEngine;//Agora SDK 操作实体
    private boolean mDestroy = false;//销毁标记

    /**
     * Built in create() and wired to this object as its connection, channel and quality listener;
     * destroy() destroys it and sets it to null.
     */
    private SimpleEngineEventHandlerImpl mSimpleEngineEventHandler = null;//rtc 事件的回调
    /**
     * Set true by setupLocalVideo; leaveChannel stops the preview only when this is true and the
     * session is not audio-only. It is separate from mStartPreview, which start/stopLocalPreview
     * use.
     */
    private boolean startPreview = Boolean.FALSE;
    /**
     * Set to this in create() and handed to the event handler, so raw quality reports land in
     * onNetworkQuality here and are throttled before being fanned out.
     */
    private IRtcQualityListener mTopLevelAQualityListener;

    /**
     * Passed with the smoothing value to enableAudioVolumeIndication in create() as the report
     * interval in milliseconds.
     */
    private int audioVolumeTime = 1000;
    private int audioVolumeSmooth = 3;

    /**
     * Set true only in onJoinChannelSuccess and onRejoinChannelSuccess; joinChannel, the rejoin
     * path and leaveChannel reset it. joinTimeOut reads it to decide whether to retry, and
     * destroy() reads it to decide whether to leave.
     */
    private boolean mJoin = false;
    /**
     * Token type passed to makeTokenAsync; every assignment in this class sets it to 150.
     */
    private int channelKeyType = 150;

    /**
     * Incremented by makeChannelKeyCount on each token request and on error 101; nothing in this
     * class resets it.
     */
    private int channelKeyCount = 0;
    /**
     * Recorded only on the first join attempt, so every retry counts against the same 35 s
     * deadline.
     */
    private long joinStartTime;

    private String mChannelId;
    private String mAccount;
    private String mLessonId;


    /**
     * Stores the ids, then builds and configures the engine inside a try block. Any exception
     * there is only printed, and the listener wiring after the block still runs.
     */
    @Override
    public void create(String mAccount, String mChannelId, String mLessonId) {
        this.mAccount = mAccount;
        this.mChannelId = mChannelId;
        this.mLessonId = mLessonId;


        try {

            // Classroom sessions get a different log file prefix from other sessions.
            final String prefix = isClassRoom() ? "agoraavchat_room_" : "agoraavchat_";

            mSimpleEngineEventHandler = new SimpleEngineEventHandlerImpl(TAG);
            mRtcEngine = RtcEngine.create(CoreKit.getContext(), AgoraConfig.getAppId(), mSimpleEngineEventHandler);

            // Name is the prefix plus a timestamp-based name from DataUtil.fileName plus ".log".
            // The same path goes to the SDK, the base class and the log filter, and destroy()
            // removes the filter using getLogFile().
            String log_file_name = StringCompat.string(prefix, DataUtil.fileName(System.currentTimeMillis()), ".log");
            final String path = LogKit.getLogFilePath(log_file_name);

            //设置SDK log
            mRtcEngine.setLogFile(path);

            //设置IRtcEngine log
            setLogFile(path);

            //添加log监控
            if (LogFileClient.getInstance() != null) {
                LogFileClient.getInstance().addFilterFile(path);
            }

            //设置音频音量设置
            mRtcEngine.enableAudioVolumeIndication(audioVolumeTime, audioVolumeSmooth, true);
            mRtcEngine.setAudioProfile(0, 2);

            // Both flags default to true when the configuration has no value. The default speaker
            // route is set only when the first flag is on, and the second flag chooses whether
            // that route is the speakerphone.
            boolean rtcEnableAudioSpeaker = ApolloCompat.enable("rtc_enable_audio_speaker", true);
            boolean rtcDefaultAudioSpeaker = ApolloCompat.enable("rtc_default_audio_speaker", true);
            if (rtcEnableAudioSpeaker) {
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(rtcDefaultAudioSpeaker);
            }

            mRtcEngine.setMixedAudioFrameParameters(44100, 1024);

            // Audio-only sessions keep video off and skip the encoder settings. Other sessions
            // enable both audio and video and apply the configured encoder settings before any
            // join.
            if (isAudio()) {
                mRtcEngine.disableVideo();
                mRtcEngine.enableAudio();
            } else {
                mRtcEngine.enableAudio();
                mRtcEngine.enableVideo();

                VideoEncoderConfiguration configuration = createVideoEncoderConfiguration();
                mRtcEngine.setVideoEncoderConfiguration(configuration);

            }


            final String version_name = "RtcEngine SdkVersion:" + RtcEngine.getSdkVersion();
            L.i(TAG, version_name);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This wiring runs outside the try block, so it happens even after a failed engine build.
        mTopLevelAQualityListener = this;

        //设置event
        mSimpleEngineEventHandler.setChannelId(mChannelId);
        // The video listener may still be null here; setRtcVideoListener pushes a later listener
        // onto the handler.
        mSimpleEngineEventHandler.setRtcVideoListener(getRtcVideoListener());
        mSimpleEngineEventHandler.setConnectionListener(this);
        mSimpleEngineEventHandler.setChannelListener(this);
        mSimpleEngineEventHandler.setQualityListener(mTopLevelAQualityListener);

        // Registers for onLiveStateChange headset and bluetooth events; destroy() detaches it.
        LiveStateCompat.attach(this);
    }

    /**
     * Maps a "WxH" string to an SDK dimension constant through a map rebuilt on each call. Empty,
     * null or unknown strings give 240x240. The lookup is exact: "640x360" gives VD_640x360, but
     * "640X360" or "1920x1080" fall back to VD_240x240.
     */
    private VideoEncoderConfiguration.VideoDimensions getVideoConfig(String vd) {

        if (TextUtils.isEmpty(vd)) {
            return VideoEncoderConfiguration.VD_240x240;
        }

        Map<String, VideoEncoderConfiguration.VideoDimensions> map = new HashMap<>();

        map.put("120x120", VideoEncoderConfiguration.VD_120x120);
        map.put("160x120", VideoEncoderConfiguration.VD_160x120);
        map.put("180x180", VideoEncoderConfiguration.VD_180x180);
        map.put("240x180", VideoEncoderConfiguration.VD_240x180);
        map.put("320x180", VideoEncoderConfiguration.VD_320x180);
        map.put("240x240", VideoEncoderConfiguration.VD_240x240);
        map.put("320x240", VideoEncoderConfiguration.VD_320x240);
        map.put("424x240", VideoEncoderConfiguration.VD_424x240);
        map.put("360x360", VideoEncoderConfiguration.VD_360x360);
        map.put("480x360", VideoEncoderConfiguration.VD_480x360);
        map.put("640x360", VideoEncoderConfiguration.VD_640x360);
        map.put("480x480", VideoEncoderConfiguration.VD_480x480);
        map.put("640x480", VideoEncoderConfiguration.VD_640x480);
        map.put("840x480", VideoEncoderConfiguration.VD_840x480);
        map.put("960x720", VideoEncoderConfiguration.VD_960x720);
        map.put("1280x720", VideoEncoderConfiguration.VD_1280x720);

        VideoEncoderConfiguration.VideoDimensions videoDimensions = map.get(vd);
        return videoDimensions == null ? VideoEncoderConfiguration.VD_240x240 : videoDimensions;
    }


    /**
     * Only "7", "15", "24" and "30" map to their own rates; anything else, such as "60" or an
     * empty string, gives 15 fps.
     */
    final private VideoEncoderConfiguration.FRAME_RATE getFrameRateFps(String rkey) {

        if (TextUtils.isEmpty(rkey)) {
            return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        } else if (TextUtils.equals(rkey, "7")) {
            return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
        } else if (TextUtils.equals(rkey, "15")) {
            return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        } else if (TextUtils.equals(rkey, "24")) {
            return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
        } else if (TextUtils.equals(rkey, "30")) {
            return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
        }
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
    }

    /**
     * Reads dimensions, frame rate and bitrate from remote configuration, with defaults "240x240",
     * "15" and 140, and fixes the orientation to landscape. With no keys set, the result is
     * 240x240 at 15 fps with bitrate 140.
     */
    private VideoEncoderConfiguration createVideoEncoderConfiguration() {

        String vd = ApolloCompat.readConf("rtc.video_config_vd", "240x240");
        String fps = ApolloCompat.readConf("rtc.video.frame.fps", "15");

        int bitrate = ApolloCompat.readConfInt("rtc.video.bitrate", 140);

        // These locals hold whatever configuration resolved: for example, VD_640x360 and
        // FRAME_RATE_FPS_24 for "640x360" and "24".
        VideoEncoderConfiguration.VideoDimensions VD_270x270 = getVideoConfig(vd);
        VideoEncoderConfiguration.FRAME_RATE FRAME_FPS_7 = getFrameRateFps(fps);

        VideoEncoderConfiguration.ORIENTATION_MODE mode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;

        return new VideoEncoderConfiguration(VD_270x270, FRAME_FPS_7, bitrate, mode);
    }

    /**
     * Stores the listener in the base class and, once create() has built the handler, forwards it
     * so video events reach the new listener. Before create() the handler is null, and create()
     * does the forwarding itself.
     */
    @Override
    public void setRtcVideoListener(IRtcVideoListener rtcVideoListener) {
        super.setRtcVideoListener(rtcVideoListener);
        if (mSimpleEngineEventHandler != null) {
            mSimpleEngineEventHandler.setRtcVideoListener(getRtcVideoListener());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set early so that a pending joinTimeOut stops retrying. Preview and channel are stopped
        // before the static RtcEngine.destroy() releases the SDK instance.
        mDestroy = true;
        LiveStateCompat.unattach(this);

        //清除所有监听服务
        clearQualityListener();

        //关闭引擎
        if (mRtcEngine != null) {

            //停止关闭预览
            stopLocalPreview();

            // Leaves only if a join succeeded and nothing has reset the flag since.
            if (mJoin) {
                mRtcEngine.leaveChannel();
            }

            if (mRtcEngine != null) {
                mRtcEngine = null;
            }
            RtcEngine.destroy();
        }

        if (mSimpleEngineEventHandler != null) {
            mSimpleEngineEventHandler.destroy();
            mSimpleEngineEventHandler = null;
        }

        // Removes the log filter that create() added for the same path.
        if (LogFileClient.getInstance() != null) {
            LogFileClient.getInstance().removeFilterFile(getLogFile());
        }
    }

    @Override
    public boolean isDestroy() {
        return mDestroy;
    }

    @Override
    public boolean isJoinChannel() {
        return mJoin;
    }


    /**
     * Outside classrooms, joins the messaging channel first. An incoming call accepts the session
     * with mAccount and joins the channel from getChannelId(); an outgoing one joins the
     * mChannelId stored by create(). Then the call account is recorded. The token fetch and media
     * join start only for non-classroom sessions. onError(107) calls this again to rejoin.
     */
    @Override
    public void joinChannel() {

        final String channelId = getChannelId();

        IRtmClient rtm = IRtmClient.getInstance();
        //创建直播，加入直播
        if (!isClassRoom()) {
            if (isIncoming()) {
                rtm.acceptCallSession(channelId, this.mAccount);
                rtm.joinChannel(channelId);
            } else {
                rtm.joinChannel(this.mChannelId);
            }
            rtm.setChannelCallAccount(this.mAccount);
        }

        L.i(TAG, "joinChannel--->UID:" + rtm.getMediaUid());
        L.i(TAG, "joinChannel--->FROMAT-UID:" + AgoraConfig.formatLongUID(rtm.getMediaUid()));

        // Cleared before the attempt, so joinTimeOut treats the channel as not yet joined until
        // the success callback arrives.
        this.mJoin = Boolean.FALSE;
        if (!isClassRoom()) {
            runJoinChannelAudio(channelId, true);
        }
    }

    /**
     * Runs on the UI thread 5 s after each startJoinTimeOut. If still not joined, more than 35000
     * ms since joinStartTime ends the session with code 2; otherwise it retries unless destroyed.
     * For example, with no success from t=0, checks near 5 s, 10 s and so on retry, until a check
     * after 35 s ends the session. The next check is scheduled only by the retry's token callback,
     * so a callback without 150 schedules none.
     */
    Runnable joinTimeOut = new Runnable() {
        @Override
        public void run() {

            if (!mJoin) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - joinStartTime;
                if (time > 35 * 1000) {
                    L.i(TAG, "JoinChanelTimeOut-->", time);
                    Module module = getModule();
                    if (null != module) {
                        module.session.onEndSession(2, StringCompat.string("JoinChanelTimeOut-->", time));
                    }
                } else {
                    if (isDestroy()) {
                        return;
                    }
                    runReJoinChannelAudio();
                }
            }
        }
    };

    /**
     * Removes a pending check; onJoinChannelSuccess calls this once the join has succeeded.
     */
    public void cancelJoinTimeOut() {
        if (joinTimeOut != null) {
            Lite.task.uiRemove(joinTimeOut);
        }
    }


    /**
     * Removing before scheduling keeps a single pending check, and each call pushes that check
     * back to 5 s from now.
     */
    public void startJoinTimeOut() {
        if (joinTimeOut != null) {
            Lite.task.uiRemove(joinTimeOut);
            Lite.task.uiTime(5 * 1000, joinTimeOut);
        }
    }


    /**
     * Once the count reaches two, the token type is set to 150.
     */
    public void makeChannelKeyCount() {
        ++channelKeyCount;
        if (channelKeyCount >= 2) {
            channelKeyType = 150;
        }
    }

    /**
     * 临时token，跟joinchannel进程处理
     *
     * @param channelName
     */
    @SuppressWarnings("UnnecessaryParentheses")
    private void runJoinChannelAudio(final String channelName, boolean isFirst) {

        // Requests a token for the channel and, on code 150, joins the RTC channel on the UI
        // thread. The first attempt records the start time and arms the timeout; retries keep the
        // original start time. getModule() must return a module here, since its activity is read
        // without a check.
        L.i(TAG, "doJoinChannelAudio");
        if (isFirst) {
            joinStartTime = System.currentTimeMillis();
            //启动进程
            startJoinTimeOut();
        }

        final IRtmClient mLiveEngine = IRtmClient.getInstance();
        //启动获取key ， 然后确定
        final Module module = getModule();
        final Activity activity = module.activity;
        mLiveEngine.makeTokenAsync(channelName, channelKeyType, new OnTokenListener() {
            @Override
            public void callVoucher(int errorCode, final String[] key) {

                // The callback can arrive after the activity is gone; the join is skipped then, or
                // when the code is not 150.
                if (errorCode == 150 && !ActivityUtil.isDestroyed(activity)) {

                    uiTask(new Runnable() {
                        @Override
                        public void run() {

                            if (mRtcEngine == null) {
                                return;
                            }

                            // Re-arming here gives each join attempt a fresh 5 s window before the
                            // next timeout check.
                            startJoinTimeOut();

                            L.i(TAG, "joinChannel-->key ", "******");
                            L.i(TAG, "joinChannel-->_channelName ", channelName);

                            // The media uid from the messaging client is formatted by AgoraConfig
                            // and narrowed to int. The empty string goes in the SDK's
                            // optional-info argument.
                            final long uid = AgoraConfig.formatLongUID(mLiveEngine.getMediaUid());
                            final int code = mRtcEngine.joinChannel(key[0], channelName, "", (int) uid);
                            L.i(TAG, "joinChannel--->Result:", code);

                        }
                    });
                }

            }
        });
    }


    /**
     * 重新加入频道
     */
    private void runReJoinChannelAudio() {

        // Clears mJoin and retries with isFirst false, so the 35 s deadline is unchanged; does
        // nothing when there is no messaging client.
        L.i(TAG, "reJoinChannelAudio");
        final IRtmClient mLiveEngine = IRtmClient.getInstance();
        if (mLiveEngine != null) {
            final String channelId = getChannelId();
            mJoin = Boolean.FALSE;
            runJoinChannelAudio(channelId, false);
        }
    }


    /**
     * An SDK token request takes the same path as error 109.
     */
    @Override
    public void onRequestToken() {
        onRequestChannelKeyImpl();
    }

    /**
     * 连接中断超时后结束会话
     */
    Runnable reConnectionTask = new Runnable() {
        @Override
        public void run() {
            // Scheduled by onConnectionInterrupted after CONNECT_TIME_OUT and removed by join or
            // rejoin success. If it runs, the session ends with code 2 and the timeout value in
            // the message.
            Module module = getModule();
            if (null != module) {
                module.session.onEndSession(2, StringCompat.string("onConnectionLost-TimeOut:", String.valueOf(CONNECT_TIME_OUT)));
            }
        }
    };

    private long CONNECT_TIME_OUT = 20 * 1000;//20s


    /**
     * Counts the request, then asks the messaging client for a token with this object as listener,
     * so the result arrives in callVoucher, which renews the token. Does nothing without an engine
     * or a client.
     */
    void onRequestChannelKeyImpl() {

        makeChannelKeyCount();
        IRtmClient rtmClient = IRtmClient.getInstance();
        if (mRtcEngine != null && rtmClient != null) {
            final String channelId = getChannelId();
            if (channelKeyCount >= 3) {
                channelKeyType = 150;
            }
            rtmClient.makeTokenAsync(channelId, channelKeyType, this);
        }

    }


    /**
     * token 回调，更新频道 key
     */
    @Override
    public void callVoucher(int errorCode, final String[] key) {
        // Only code 150 renews. The renewal runs on the UI thread and is skipped once destroy()
        // has nulled the engine.
        if (errorCode == 150) {
            //重新更换key
            Module module = getModule();
            final String channelName = getChannelId();
            if (!ActivityUtil.isDestroyed(module.activity)) {
                uiTask(new Runnable() {
                    @Override
                    public void run() {
                        if (mRtcEngine == null) {
                            return;
                        }
                        mRtcEngine.renewToken(key[0]);
                        L.i(TAG, "setChannelKey-->key ", "******");
                        L.i(TAG, "renewChannelKey-->_channelName ", channelName);
                    }
                });
            }
        }
    }


    /**
     * Stops the preview and tells the video listener to tear down only when setupLocalVideo
     * started a preview in a video session. Then it clears mJoin and leaves. The state bridge gets
     * false even when there is no engine.
     */
    @Override
    public void leaveChannel() {
        if (mRtcEngine != null) {
            if (startPreview && !isAudio()) {
                mRtcEngine.stopPreview();
                if (getRtcVideoListener() != null) {
                    getRtcVideoListener().onDestroyVideo();
                }
            }
            mJoin = false;
            mRtcEngine.leaveChannel();
        }

        if (getStateBridge() != null) {
            getStateBridge().updateRtcState(false);
        }

    }


    /**
     * 是否启动视频
     */
    private boolean mEnableVideo = Boolean.FALSE;
    /**
     * Both flags record the last requested value even while the engine is null; their getters
     * return these flags, not engine state.
     */
    private boolean mEnableLocalVideo = Boolean.FALSE;


    @Override
    public boolean isEnableVideo() {
        return mEnableVideo;
    }

    @Override
    public void enableLocalVideo(boolean enable) {
        this.mEnableLocalVideo = enable;
        if (mRtcEngine != null) {
            this.mRtcEngine.enableLocalVideo(enable);
        }
        L.i(TAG, StringCompat.string("enableLocalVideo->", enable));
    }

    /**
     * Guards start/stopLocalPreview so repeated calls reach the SDK once; destroy() relies on
     * stopLocalPreview. setupLocalVideo starts a preview without touching this flag.
     */
    private boolean mStartPreview = false;

    @Override
    public void startLocalPreview() {
        if (!mStartPreview) {
            if (mRtcEngine != null) {
                mRtcEngine.startPreview();
            }
            mStartPreview = true;
        }
    }

    @Override
    public void stopLocalPreview() {

        if (mStartPreview) {
            if (mRtcEngine != null) {
                mRtcEngine.stopPreview();
            }
            mStartPreview = false;
        }
    }

    @Override
    public boolean isEnableLocalVideo() {
        return mEnableLocalVideo;
    }


    /**
     * Enabling turns video on and applies beauty options read from configuration on each call,
     * with defaults contrast 1 and lightening, smoothness and redness 0.5. Disabling only turns
     * video off.
     */
    @Override
    public void setEnableVideo(boolean enable) {
        this.mEnableVideo = enable;

        if (mEnableVideo) {

            if (mRtcEngine != null) {
                mRtcEngine.enableVideo();

                int contrastLevel = ApolloCompat.readConfInt("rtc.video.contrastLevel", 1);
                float lightening = ApolloCompat.readConfFloat("rtc.video.lightening", 0.5f);
                float smoothness = ApolloCompat.readConfFloat("rtc.video.smoothness", 0.5f);
                float redness = ApolloCompat.readConfFloat("rtc.video.redness", 0.5f);

                mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions(contrastLevel, lightening, smoothness, redness));

            }

        } else {
            if (mRtcEngine != null) {
                mRtcEngine.disableVideo();
            }
        }
        L.i(TAG, StringCompat.string("setEnableVideo->", enable));
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(mute);
        }

        if (mute) {
            L.i(TAG, StringCompat.string("muteLocalAudioStream>disable"));
        } else {
            L.i(TAG, StringCompat.string("muteLocalAudioStream>enable"));
        }
    }

    @Override
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (mRtcEngine != null) {
            mRtcEngine.muteAllRemoteAudioStreams(mute);
        }

        if (mute) {
            L.i(TAG, StringCompat.string("muteAllRemoteAudioStreams>disable"));
        } else {
            L.i(TAG, StringCompat.string("muteAllRemoteAudioStreams>enable"));
        }
    }

    /**
     * Needs a created engine. Binds the surface to the local uid, starts the preview, and sets
     * startPreview so leaveChannel stops it.
     */
    @Override
    public void setupLocalVideo(SurfaceView surface, int renderMode, int my_uid) {
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, renderMode, my_uid));
        mRtcEngine.startPreview();
        startPreview = true;
        L.i(TAG, StringCompat.string("setupLocalVideo->renderMode=", renderMode, ",my_uid=", my_uid));

    }

    /**
     * Needs a created engine; binds the surface to the given remote uid.
     */
    @Override
    public void setupRemoteVideo(SurfaceView surface, int renderMode, int uid) {
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, renderMode, uid));
        L.i(TAG, StringCompat.string("setupRemoteVideo->renderMode=", renderMode, ",uid=", uid));
    }


    /**
     * States 1, 2 and 4 (wired headset in, wired headset out, bluetooth disconnected) update the
     * SoundPlayer headset flag. State 3 (bluetooth connected) logs the speakerphone state and
     * posts BluetoothFixTask with the current engine. Other values are ignored.
     */
    @Override
    public void onLiveStateChange(int state) {
        if (state == 1) {
            //有线耳机插入
            SoundPlayer.setHeadsetOn(true);
            L.i(TAG, "updateLiveState-->STATE_HEADSET_INSERT");
        } else if (state == 2) {
            //有线耳机拔出
            SoundPlayer.setHeadsetOn(false);
            L.i(TAG, "updateLiveState-->STATE_HEADSET_PULLOUT");
        } else if (state == 4) {
            //蓝牙断开
            SoundPlayer.setHeadsetOn(false);
            L.i(TAG, "updateLiveState-->STATE_BLUETOOTH_HEADSET_PULLOUT");
        } else if (state == 3) {
            //蓝牙

            Context context = CoreKit.getContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
            L.i(TAG, StringCompat.string("updateLiveState-isSpeakerphoneOn-->", speakerphoneOn));

            //防止蓝牙切换掉不到的问题
            Lite.task.post(new BluetoothFixTask(mRtcEngine));

            L.i(TAG, "updateLiveState-->STATE_BLUETOOTH_HEADSET_INSERT");
        }
    }

    @Override
    public void onConnectionInterrupted() {
        //网络中断，超时后结束会话
        if (reConnectionTask != null) {
            // Ends the session after 20 s unless onJoinChannelSuccess or onRejoinChannelSuccess
            // removes the task first.
            Lite.task.uiTime(CONNECT_TIME_OUT, reConnectionTask);
        }
    }

    @Override
    public void onConnectionLost() {

    }

    /**
     * Waits 1500 ms on the UI thread, then handles the event only if the activity is still alive;
     * nothing is scheduled without a module.
     */
    @Override
    public void onUserOffline(final int uid, final int reason) {
        Module module = getModule();
        if (null != module) {
            final Activity activity = module.activity;
            Lite.task.uiTime(1500, new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isDestroyed(activity)) {
                        onUserOfflineImpl(uid, reason);
                    }
                }
            });
        }
    }

    /**
     * Ignores this client's own uid and uids that are not the teacher's. When the teacher leaves
     * with reason 0, the session ends with code 4 at once. Any other reason shows a tip dialog
     * first and ends the session with code 4 when it is dismissed.
     */
    void onUserOfflineImpl(final int uid, final int reason) {
        final IRtmClient rtm = IRtmClient.getInstance();
        final Module module = getModule();
        if (rtm != null && module != null) {

            if (uid == rtm.getMediaUid()) {
                return;
            }

            if (MediaUid.isTeacherUid(uid)) {

                if (reason == 0) {
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            module.session.onEndSession(4, "onUserOffline");
                        }
                    });

                } else {
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            final TipsDialog tipsDialog = new TipsDialog(module.activity);
                            tipsDialog.setBackgroundDrawable(R.drawable.tooltip_no_arrow);
                            tipsDialog.setBody(R.string.tips_teacher_out_v2);
                            tipsDialog.hideProgressBar();
                            tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    uiTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            module.session.onEndSession(4, "onUserOffline");
                                        }
                                    });
                                }
                            });
                            tipsDialog.showTips(3500);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stops both the reconnection and join timeouts and marks the channel joined. It then sets up
     * volume and notifies channel listeners on the UI thread, enables dual-stream mode, and sets
     * publish and subscribe fallback option 2.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        if (reConnectionTask != null) {
            Lite.task.uiRemove(reConnectionTask);
        }

        mJoin = true;
        //初始化监听
        cancelJoinTimeOut();
        uiTask(new Runnable() {
            @Override
            public void run() {
                Module module = getModule();
                if (module != null) {
                    LiveCompat.setupVolume(module.activity);
                }
                notifySimpleChannelListener(channel, uid, elapsed);
            }
        });

        if (mRtcEngine != null) {

            //设置双流
            mRtcEngine.enableDualStreamMode(true);
            //弱网回退选项
            mRtcEngine.setLocalPublishFallbackOption(2);
            mRtcEngine.setRemoteSubscribeFallbackOption(2);
        }
    }

    /**
     * A rejoin only marks the channel joined and cancels the reconnection timeout; channel
     * listeners are not notified again.
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

        mJoin = true;

        if (reConnectionTask != null) {
            Lite.task.uiRemove(reConnectionTask);
        }
    }


    @Override
    public void onUserJoined(final int uid, final int elapsed) {

        // Teacher uids are recorded before listeners are notified on the UI thread.
        if (MediaUid.isTeacherUid(uid)) {
            setTeacherUid(uid);
        }
        //关联
        uiTask(new Runnable() {
            @Override
            public void run() {
                notifyUserJoinedListener(uid, elapsed);
            }
        });
    }

    /**
     * 禁掉对方/恢复对方
     */
    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

        L.i(TAG, "onUserMuteAudio->uid=", uid, ",muted=", muted);

    }


    /**
     * Error 107 rejoins through joinChannel only when EngineActivity reports RTS connected, the
     * device network is connected and the messaging client is online; otherwise it ends the
     * session with code 2. Error 101 bumps the key counter, 109 requests a new token, and other
     * codes are ignored.
     */
    @Override
    public void onError(int e) {
        Module module = getModule();
        if (e == 107) {
            final boolean online = IRtmClient.getInstance().isOnline();
            final boolean connected = NetworkUtil.isNetworkConnected(CoreKit.getContext());
            if (EngineActivity.isRTS_CONNECTED() && connected && online) {
                //重新启动
                joinChannel();
            } else {
                //关闭直播
                if (module != null) {
                    module.session.onEndSession(2, StringCompat.string("onError->", e));
                }
            }
        } else if (e == 101) {
            makeChannelKeyCount();
        } else if (e == 109) {
            //需要重新申请key
            onRequestChannelKeyImpl();
        }
    }

    /**
     * Time of the last forwarded quality report. It starts at construction, so reports in the
     * first 3000 ms are dropped.
     */
    long network_quality_time = System.currentTimeMillis();
    final int QUALITY_INTERVAL = 3000;


    /**
     * Forwards to every registered quality listener on the UI thread at most once per
     * QUALITY_INTERVAL. For example, with the last forward at 10000 ms, a report at 12500 ms (2500
     * ms later) is dropped, not queued. A report at 13100 ms (3100 ms later) is forwarded and
     * resets the time. Reports are also dropped without a module or once its activity is
     * destroyed.
     */
    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        L.i(TAG, "onNetworkQuality");
        final Module module = getModule();
        if (module == null) return;

        if (!ActivityUtil.isDestroyed(module.activity)) {

            int time_quality = (int) (System.currentTimeMillis() - network_quality_time);
            if (time_quality > QUALITY_INTERVAL) {

                Runnable quality_task = new Runnable() {
                    @Override
                    public void run() {
                        for (IRtcQualityListener l : listQualityListeners()) {
                            if (l != null) {
                                l.onNetworkQuality(uid, txQuality, rxQuality);
                            }
                        }
                    }
                };
                // Reset before posting, so reports that arrive while this task waits on the UI
                // thread are throttled against it.
                network_quality_time = System.currentTimeMillis();
                Lite.task.ui(quality_task);
            }
        }
    }


    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

}
