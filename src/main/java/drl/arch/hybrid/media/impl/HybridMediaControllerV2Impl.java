/*
 * Drives audio playback for a hybrid web page. Page calls such as start, startAudio, pause, seekTo
 * and stopAudio fill the datas playlist and choose playIndex. The chosen entry becomes an
 * AudioEntity that is handed, with mAudioControlListener, to the shared CoreAudioControl instance.
 * The listener callbacks update an optional control panel (seek bar, time labels, play/pause and
 * loop buttons) and report events back to the page through JSCallback handler names such as
 * VideoStart, VideoPause, VideoEnd and onPlayerProgress. A broadcast receiver, registered in the
 * constructor and unregistered in onDestroy, turns notification buttons, headset unplug and
 * Bluetooth disconnection into the same panel actions.
 */
package drl.arch.hybrid.media.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberen.CoreKit;
import com.ralberen.common.media.audio.AudioControlListener;
import com.ralberen.common.media.audio.CoreAudioControl;
import com.ralberen.common.media.audio.Playable;
import com.ralberen.common.media.entity.AudioEntity;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.compat.ViewsCompat;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.notifications.MediaNotificationManager;
import drl.arch.hybrid.media.result.AudioResult;
import drl.arch.hybrid.ui.CordovaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 *  音频播放控制
 */
public class HybridMediaControllerV2Impl extends HybridMediaController implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Minimum gap in milliseconds between handled panel clicks; onClick ignores any click that
     * comes within 1000 ms of the last handled one.
     */
    public static final long TIME_INTERVAL = 1000L;
    /**
     * Intent actions are built from the app package name plus ".intent.action." and a suffix, so
     * each app gets its own action strings. The constructor registers them in mediaIntentFilter,
     * and MediaNotificationReceiver matches against them.
     */
    public static final String BUTTON_PLAY = StringCompat.string(CoreKit.getPkg(), ".intent.action.", "BUTTON_PLAY");
    public static final String BUTTON_PAUSE = StringCompat.string(CoreKit.getPkg(), ".intent.action.", "BUTTON_PUSE");
    public static final String BUTTON_NEXT = StringCompat.string(CoreKit.getPkg(), ".intent.action.", "BUTTON_NEXT");
    public static final String BUTTON_PREV = StringCompat.string(CoreKit.getPkg(), ".intent.action.", "BUTTON_PREV");
    /**
     * True once this controller has started or resumed playback, and false after a pause, end,
     * error or stop. onPlayerImpl reads it to decide whether a tap pauses or plays, so it must
     * stay in step with coreAudioControl.
     */
    boolean mediaPlayer = false;
    /**
     * Playlist of audio paths that playIndex points into; buildData and showUI replace its
     * contents, and startAudio turns it into a one-entry list.
     */
    List<String> datas = new ArrayList<String>();
    private String mAudioId;
    private String mAudioUrl;
    /**
     * Panel loop mode. When true, a finished track moves on to the next one if the panel is
     * visible; when false, the same index is played again.
     */
    private boolean mAllLoop = Boolean.TRUE;
    /**
     * Filled in the constructor with the four button actions, the stop action,
     * audio-becoming-noisy and Bluetooth headset state changes.
     */
    private IntentFilter mediaIntentFilter = new IntentFilter();
    private MediaNotificationReceiver mMediaNotificationReceiver = null;
    public static final String BUTTON_ACTION_STOP = StringCompat.string(CoreKit.getPkg(), ".intent.action.", "BUTTON_ACTION_STOP");
    //是否允许切到后台播放
    boolean playBackgroud = Boolean.FALSE;
    /**
     * none 页面显示播放控制器
     * background 后台播放
     */
    private String playType = "none";
    //是否显示详细音频Info
    private boolean enableInfo = Boolean.FALSE;
    private String TAG = "HybridMediaControllerV2Impl";
    /**
     * Ten-second window, used both for the load timeout task and as the duration of the loading
     * toast.
     */
    final long TIMEOUT = 10000L;
    /**
     * Armed by startLoadTimeOut when a track becomes ready; cleared by info code 0x2be, end of
     * play or an error. If it still runs, it shows the timeout error and reports HTTP status 408
     * with the current path.
     */
    Runnable mTimeOutTask = new Runnable() {

        @Override
        public void run() {
            L.i(TAG, "LoadTimeOut-run->");
            // A null playable makes playErrorImpl skip its own error report; the 408 report below
            // records the timeout instead.
            playErrorImpl(null, "player timeout", R.string.player_audio_loading_timeout);
            AudioEntity audioEntity1 = HybridMediaControllerV2Impl.this.audioEntity;
            if (audioEntity1 != null) {
                ALSCompat.reportHttpStatus("http", 408, audioEntity1.getPath());
            }
        }
    };

    /**
     * True between the activity's onPause and onResume. While it is set, startAudio refuses to
     * play, and setNewState may post the media notification.
     */
    private boolean mPause = false;
    /**
     * Set only in onDestroy; it ends the retry loop that onPause schedules.
     */
    private boolean mDestroy = false;
    /**
     * Starts at construction time, so any panel click in the first second after the controller is
     * created is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * True while the user's finger is on the seek bar; it keeps setProgress and updatePlayerTime
     * from moving the bar under the finger.
     */
    private boolean mDragging;
    /**
     * Seek State
     */
    private int seekProgress = 0;

    /**
     * Taken from the flags; when true, each progress callback is also sent to the page as
     * onPlayerProgress.
     */
    private boolean enableProgress = Boolean.FALSE;

    /**
     * True from the moment a seek is requested until runnableSetProgress applies it, so playback
     * updates cannot overwrite the requested bar position in between.
     */
    private boolean seekProgressIng = Boolean.FALSE;

    /**
     * Turns seekProgress, which is on the seek bar's 0 to 1000 scale, into a player position.
     * Example: progress 250 with a duration of 200000 gives 250 * 200000 / 1000 = 50000.
     */
    Runnable runnableSetProgress = new Runnable() {
        @Override
        public void run() {
            if (seekProgressIng && coreAudioControl != null) {
                int pro = seekProgress;
                // A value of -1 means the pending seek was already applied.
                if (pro == -1) {
                    return;
                }
                long duration = coreAudioControl.getDuration();
                // Multiplying before dividing keeps the fraction, and the long arithmetic takes
                // its width from duration.
                long newposition = pro * duration / 1000L;
                // The seek is skipped while isRunMsec reports true, but the pending request is
                // still cleared below.
                if (!coreAudioControl.isRunMsec()) {
                    coreAudioControl.seekTo(newposition);
                }
                seekProgress = -1;
                seekProgressIng = Boolean.FALSE;
                // While nothing is playing, no progress callbacks arrive, so the time label is
                // updated here directly; passing false leaves the bar where the user put it.
                if (!mediaPlayer) {
                    updatePlayerTime(duration, newposition, false);
                }
            }
        }

    };
    /**
     * True after showUI() or start turns on panel mode. showUI with a list sets it back to false.
     * Many listener callbacks only notify the page or change the playback state when it is true.
     */
    private boolean showUI = false;
    /**
     * Index into datas for the current track; -1 when there is none, as set by hideUI.
     */
    int playIndex = -1;
    //结束时延迟回调JS
    private boolean mDelayEnd = Boolean.FALSE;
    /**
     * Start offset passed to startAudio. It is applied once in onPrepared and then reset to 0, so
     * later tracks start from the beginning.
     */
    private long mSeekTime = 0L;
    /**
     * pause, pauseAudio and stopAudio set this to false so the listener's onPause does not send a
     * second VideoPause; onPrepared sets it back to true for the next track.
     */
    private boolean enableCallJSVideoPause = true;
    /**
     * Last state given to setNewState, which only updates it on API 23 and later;
     * getAvailableActions and onPause read it.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * Receives callbacks from CoreAudioControl for the track that onPlayerImpl started.
     */
    AudioControlListener mAudioControlListener = new AudioControlListener() {
        @Override
        public void onPrepared() {
            L.i(TAG, "AudioControlListener->onPrepared");
            enableCallJSVideoPause = true;
            //prepared
            if (coreAudioControl != null) {
                // onPlayerImpl disables the bar while a track loads; it becomes usable again here,
                // once the track is prepared.
                if (seekbar != null) {
                    seekbar.setEnabled(true);
                }
                // The stored start position is applied once and then cleared.
                if (mSeekTime > 0) {
                    coreAudioControl.seekTo(mSeekTime);
                    mSeekTime = 0L;
                }
                long duration = coreAudioControl.getDuration();
                if (tv_player_max_time != null && coreAudioControl != null) {
                    // If the duration is zero or negative, the label shows zero and its visibility
                    // is left unchanged.
                    if (duration > 0) {
                        tv_player_max_time.setText(StringUtil.formatSeconds(duration));
                        tv_player_max_time.setVisibility(View.VISIBLE);
                    } else {
                        tv_player_max_time.setText(StringUtil.formatSeconds(0L));
                    }
                }
            }
            if (enableInfo) {
                JSCallback jSCallback = getJsCallback();
                if (jSCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("index", playIndex);
                        jsonObject.put("duration", (int) ((HybridMediaControllerV2Impl.this.coreAudioControl.getDuration())));
                        jSCallback.applyHandlerName("onPreparedStart", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            reportAudioPlayerEvent("MediaPlayer Prepared->Started");
        }

        @Override
        public void onInfoPlay(int code) {
            L.i(TAG, StringCompat.string("AudioControlListener->onInfoPlay->", code));
            if (enableInfo) {
                JSCallback jSCallback = getJsCallback();
                if (jSCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        switch (code) {
                            // 0x2bd shows the loading toast, which appears only for paths that
                            // StringCompat.isHttp accepts.
                            case 0x2bd:
                                jsonObject.put("code", 0x2bd);
                                showInfoLoading();
                                break;
                            case 0x2be:
                                // 0x2be cancels the load timeout before the toast is hidden, so a
                                // track that loads in time never reports a timeout error.
                                clearLoadTimeOut();
                                jsonObject.put("code", 0x2be);
                                hideInfoLoading();
                                break;
                            default:
                                // Any other code returns here, so no onPlayerInfo is sent for it.
                                return;
                        }
                        jsonObject.put("index", playIndex);
                        if (!TextUtils.isEmpty(HybridMediaControllerV2Impl.this.mAudioId)) {
                            jsonObject.put("audioId", HybridMediaControllerV2Impl.this.mAudioId);
                        }
                        jSCallback.applyHandlerName("onPlayerInfo", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Without enableInfo, the same toast and timeout handling runs, but nothing goes
                // to the page.
                switch (code) {
                    case 0x2bd:
                        showInfoLoading();
                        break;
                    case 0x2be:
                        clearLoadTimeOut();
                        hideInfoLoading();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAudioControllerReady(Playable playable) {
            L.i(TAG, "AudioControlListener->onAudioControllerReady");
            // The ready playable is kept as playLock; setNewState only posts a notification while
            // it is non-null. The 10 s load timeout starts here.
            playLock = playable;
            startLoadTimeOut();
            if (showUI) {
                JSCallback jSCallback = getJsCallback();
                // VideoStart goes out here only while mediaPlayer is still true, that is, if no
                // pause came between the start and the ready callback.
                if (jSCallback != null && mediaPlayer) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("index", playIndex);
                        jSCallback.applyHandlerName("VideoStart", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (tv_player_max_time != null && coreAudioControl != null) {
                    long duration = coreAudioControl.getDuration();
                    if (duration > 0) {
                        tv_player_max_time.setText(StringUtil.formatSeconds(duration));
                    }
                }
                setNewState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onEndPlay(Playable playable) {
            // Ending cancels the load timeout, clears mediaPlayer and shows the play icon; the bar
            // is then filled to its maximum.
            clearLoadTimeOut();
            L.i(TAG, "AudioControlListener->onEndPlay");
            mediaPlayer = false;
            resetUpdatePlay();
            if (seekbar != null) {
                seekbar.setProgress(seekbar.getMax());
            }
            if (showUI) {
                JSCallback jSCallback = getJsCallback();
                if (jSCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("index", playIndex);
                        jSCallback.applyHandlerName("VideoEnd", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setNewState(PlaybackStateCompat.STATE_STOPPED);
                }
                // Moving to the next track happens only while the control still holds audio focus.
                if (coreAudioControl != null && coreAudioControl.isAudioFocus()) {
                    // Loop-all with a visible panel goes on to the next entry, wrapping to the
                    // start when isLoop is true. Otherwise OnActionMediaOneLoop plays the same
                    // index again.
                    if (mAllLoop && isShowView()) {
                        OnActionMediaFfwdNext();
                    } else {
                        OnActionMediaOneLoop();
                    }
                }
            } else if (TextUtils.equals(playType, "background")) {
                // mDelayEnd comes from startAudio's type argument; when set, VideoEnd is posted
                // 500 ms later on the UI thread instead of right away.
                if (mDelayEnd) {
                    Lite.task.uiTime(500L, new Runnable() {
                        @Override
                        public void run() {
                            // Uses the finished playable's id and path; callJSVideoEnd falls back
                            // to mAudioId and mAudioUrl when they are empty.
                            if (playable != null) {
                                callJSVideoEnd(playable.getAudioId(), playable.getPath());
                            } else {
                                callJSVideoEnd(null, null);
                            }
                        }
                    });
                } else {
                    if (playable != null) {
                        callJSVideoEnd(playable.getAudioId(), playable.getPath());
                    } else {
                        callJSVideoEnd(null, null);
                    }
                }
            }
        }

        @Override
        public void onErrorPlay(Playable playable, String err) {
            L.i(TAG, "AudioControlListener->onErrorPlay");
            // The timeout is cleared first so playErrorImpl is not triggered a second time by
            // mTimeOutTask.
            clearLoadTimeOut();
            playErrorImpl(playable, err, 0);
        }

        @Override
        public void updatePlayingProgress(Playable playable, long duration, long position) {
            //update
            if (coreAudioControl != null) {
                // Passing true lets the bar follow playback unless the user is dragging or a seek
                // is pending.
                updatePlayerTime(duration, position, Boolean.TRUE);
                if (enableProgress) {
                    JSCallback jSCallback = getJsCallback();
                    if (jSCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Position and duration are sent to the page as ints.
                            jsonObject.put("position", (int) (position));
                            jsonObject.put("duration", (int) (duration));
                            if (!TextUtils.isEmpty(HybridMediaControllerV2Impl.this.mAudioId)) {
                                jsonObject.put("audioId", HybridMediaControllerV2Impl.this.mAudioId);
                            }
                            L.i2(TAG, StringCompat.string("onPlayerProgress", "->", jsonObject.toString()));
                            jSCallback.applyHandlerName("onPlayerProgress", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        @Override
        public void onPause() {
            L.i(TAG, "AudioControlListener->onPause");
            //Pause
            mediaPlayer = false;
            // This is false after a page-requested pause, which has already sent its own
            // VideoPause.
            if (enableCallJSVideoPause) {
                JSCallback jSCallback = getJsCallback();
                if (jSCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // audioUrl is added only together with a non-empty audioId.
                        if (!TextUtils.isEmpty(HybridMediaControllerV2Impl.this.mAudioId)) {
                            jsonObject.put("audioId", HybridMediaControllerV2Impl.this.mAudioId);
                            jsonObject.put("audioUrl", HybridMediaControllerV2Impl.this.mAudioUrl);
                        }
                        jsonObject.put("index", playIndex);
                        jSCallback.applyHandlerName("VideoPause", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            updatePausePlay();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    };
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Shared player instance taken from CoreAudioControl.getInstance in the constructor and
     * destroyed in onDestroy.
     */
    CoreAudioControl coreAudioControl;

    /**
     * Config item "player.timeout", which defaults to true; when false, startLoadTimeOut and
     * clearLoadTimeOut do nothing.
     */
    private boolean enableInfoTimeout;
    private String url;
    private String fileUrl;
    private String h5appId;
    private String openId;
    /**
     * Playable from the last onAudioControllerReady; playErrorImpl clears it.
     */
    private Object playLock = null;

    //View
    View panelView;
    //底部的View start--------------------------------
    TextView tv_player_max_time;
    /**
     * Its max is set to 1000, so progress is kept in thousandths of the duration.
     */
    SeekBar seekbar;
    TextView tv_player_time;
    ImageButton rew;
    ImageButton mPauseButton;
    ImageButton ffwd;
    ImageButton loopButton;
    CordovaActivity baseWebActivity;
    int loopAllResId;
    /**
     * Drawable ids chosen by initDrakDrawable for the current light or dark theme.
     */
    int loopOneResId;
    int playResId;
    int pauseResId;
    int ffwdRedId;
    int rewRedId;

    /**
     * initDrakDrawable has to run before the panel views are set up, because the setImageResource
     * calls further down read the ids it sets.
     */
    public HybridMediaControllerV2Impl(CordovaActivity activity, View panelView, String url, String fileUrl, String h5appId, String openId) {
        this.panelView = panelView;
        this.url = url;
        this.fileUrl = fileUrl;
        this.h5appId = h5appId;
        this.openId = openId;
        this.baseWebActivity = activity;
        mediaIntentFilter.addAction(BUTTON_PLAY);
        mediaIntentFilter.addAction(BUTTON_PAUSE);
        mediaIntentFilter.addAction(BUTTON_PREV);
        mediaIntentFilter.addAction(BUTTON_NEXT);
        mediaIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mediaIntentFilter.addAction(BUTTON_ACTION_STOP);
        mediaIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mMediaNotificationReceiver = new MediaNotificationReceiver(this);
        initDrakDrawable();
        // The receiver stays registered until onDestroy unregisters it.
        this.baseWebActivity.registerReceiver(mMediaNotificationReceiver, mediaIntentFilter);
        mMediaNotificationManager = new MediaNotificationManager(this.baseWebActivity);
        coreAudioControl = CoreAudioControl.getInstance(CoreKit.getContext());
        enableInfoTimeout = ConfigManager.getInstance().enableItem("player.timeout", true);
        // Without a panel, every view field stays null, and the view helpers return early when
        // their view is null.
        if (panelView != null) {
            tv_player_max_time = panelView.findViewById(R.id.tv_player_max_time);
            seekbar = panelView.findViewById(R.id.seekbar);
            tv_player_time = panelView.findViewById(R.id.tv_player_time);
            rew = panelView.findViewById(R.id.rew);
            mPauseButton = panelView.findViewById(R.id.pause);
            ffwd = panelView.findViewById(R.id.ffwd);
            loopButton = panelView.findViewById(R.id.loop);
            // This 1000 is the scale shared by runnableSetProgress, setProgress, seekTo and
            // updatePlayerTime.
            seekbar.setMax(1000);
            seekbar.setOnSeekBarChangeListener(this);
            rew.setOnClickListener(this);
            mPauseButton.setOnClickListener(this);
            ffwd.setOnClickListener(this);
            loopButton.setOnClickListener(this);
            rew.setImageResource(rewRedId);
            ffwd.setImageResource(ffwdRedId);
            updateLoopButton();
            updatePausePlay();
        }
        // Background playback and its notification are enabled only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackgroud = Boolean.TRUE;
        }
    }

    private void initDrakDrawable() {
        // Picks the dark or light drawable set, depending on ActivityUtil.isDarkModeStatus for the
        // activity.
        if (ActivityUtil.isDarkModeStatus(baseWebActivity)) {
            playResId = R.drawable.btn_media_play_dark_style;
            pauseResId = R.drawable.btn_media_pause_dark_style;
            loopAllResId = R.drawable.btn_media_loop_all_dark_style;
            loopOneResId = R.drawable.btn_media_loop_one_dark_style;
            ffwdRedId = R.drawable.btn_media_ffwd_dark_style;
            rewRedId = R.drawable.btn_media_rew_dark_style;
        } else {
            playResId = R.drawable.btn_media_play_style;
            pauseResId = R.drawable.btn_media_pause_style;
            loopAllResId = R.drawable.btn_media_loop_all_style;
            loopOneResId = R.drawable.btn_media_loop_one_style;
            ffwdRedId = R.drawable.btn_media_ffwd_style;
            rewRedId = R.drawable.btn_media_rew_style;
        }
    }


    private void startLoadTimeOut() {
        L.i(TAG, StringCompat.string("startLoadTimeOut->TIME=", TIMEOUT));
        // Removing any pending task before posting restarts the 10 s window instead of stacking
        // timeouts.
        if (enableInfoTimeout) {
            Lite.task.uiRemove(mTimeOutTask);
            Lite.task.uiTime(TIMEOUT, mTimeOutTask);
        }
    }

    public void clearLoadTimeOut() {
        L.i(TAG, "clearLoadTimeOut");
        if (enableInfoTimeout) {
            Lite.task.uiRemove(mTimeOutTask);
        }
    }

    public String getPlayType() {
        return playType;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Returning to the foreground removes the background media notification.
        clearNotification();
        L.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        L.i(TAG, "onPause");
        if (playBackgroud) {
            // Background handling applies only when AudioResult.isPlayTypeNone rejects the play
            // type.
            if (!(AudioResult.isPlayTypeNone(playType))) {
                if (coreAudioControl != null) {
                    L.i(TAG, "playState->", coreAudioControl.isPlayingAudio());
                    if (coreAudioControl.isPlayingAudio()) {
                        coreAudioControl.pauseAudio();
                        mediaPlayer = false;
                    }
                    // After 300 ms, it checks again. If audio is playing and its path equals
                    // mAudioUrl, it pauses it. If nothing is playing, it checks again every 500 ms
                    // for as long as the activity stays paused and is not destroyed, which catches
                    // playback that begins after the pause.
                    Lite.task.uiTime(300, new Runnable() {
                        @Override
                        public void run() {
                            if (mPause && !mDestroy) {
                                if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
                                    String url = mAudioUrl;
                                    AudioEntity audioEntity = coreAudioControl.getPlayingAudio();
                                    // Playing audio with a different path is left running.
                                    if (audioEntity != null && TextUtils.equals(url, audioEntity.getPath())) {
                                        coreAudioControl.pauseAudio();
                                        mediaPlayer = false;
                                    }
                                    L.i(TAG, "timeTask pauseAudio 500");
                                } else {
                                    Lite.task.uiTime(500, this);
                                }
                            }
                        }
                    });
                }
                callJSVideoPause();
            }
            // The current state is posted again now that mPause is true, so setNewState can show
            // the notification.
            if (mState != PlaybackStateCompat.STATE_NONE) {
                if (showUI) {
                    setNewState(mState);
                }
            }
            updatePausePlay();
        } else {
            // Without background support, the current playlist is simply paused through pause().
            if (datas != null && datas.size() > 0) {
                pause(datas, null, playIndex, playType);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flags are set first, so the pending onPause retry sees mDestroy and stops.
        mPause = false;
        mDestroy = true;
        CoreAudioControl.dstroyInstance();
        L.i(TAG, "onDestroy");
        if (baseWebActivity != null) {
            if (mMediaNotificationReceiver != null) {
                // The receiver is unregistered, and the activity dropped, only while the receiver
                // is non-null.
                baseWebActivity.unregisterReceiver(mMediaNotificationReceiver);
                baseWebActivity = null;
            }
        }
        clearLoadTimeOut();
        if (mMediaNotificationManager != null) {
            // 412 is the notification id used by every notify and cancel call in this class.
            mMediaNotificationManager.getNotificationManager().cancel(412);
        }
        if (seekbar != null) {
            seekbar.setOnSeekBarChangeListener(null);
        }
        ViewsCompat.destroy(rew, mPauseButton, ffwd, loopButton);
        seekProgressIng = Boolean.FALSE;
        seekProgress = 0;
        mMediaNotificationReceiver = null;
        mMediaNotificationManager = null;
        mAudioControlListener = null;
        // setSeekTask checks runnableSetProgress for null only on its immediate-run path.
        runnableSetProgress = null;
        mTimeOutTask = null;
        datas = null;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Example: a click 800 ms after the last handled one is dropped. mLastClickTime only moves
        // forward on clicks that are handled.
        if (elapsedTime <= TIME_INTERVAL) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rew) {
            onActionMediaRew();
        } else if (id == R.id.pause) {
            onActionMediaPause();
        } else if (id == R.id.ffwd) {
            OnActionMediaFfwd();
        } else if (id == R.id.loop) {
            // The new mode decides what onEndPlay does when a track finishes.
            mAllLoop = !mAllLoop;
            updateLoopButton();
        }
        mLastClickTime = currentClickTime;

    }

    void onActionMediaPause() {
        // isSafe true makes this a play/pause toggle: it pauses if playing, resumes if paused, and
        // otherwise starts the current entity.
        onPlayerImpl(true);
    }

    private void onActionMediaPause2() {
        // Unlike onActionMediaPause, this only ever pauses; the receiver uses it for headset
        // unplug and Bluetooth disconnect.
        if (mediaPlayer && coreAudioControl.isPlayingAudio()) {
            coreAudioControl.pauseAudio();
            if (showUI) {
                JSCallback jSCallback = getJsCallback();
                // mediaPlayer is still true at this point, because it is only cleared after this
                // block.
                if (jSCallback != null && mediaPlayer) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("index", playIndex);
                        jSCallback.applyHandlerName("VideoPause", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setNewState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
        mediaPlayer = false;
        // In background mode, VideoPause is sent even if nothing was playing.
        if (TextUtils.equals(getPlayType(), "background")) {
            callJSVideoPause();
        }
        updatePausePlay();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        L.i(TAG, StringCompat.string("onProgressChanged-->fromuser=", fromUser, ",progress=", progress, ",Dragging=", mDragging));
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so only
        // touches cause seeks.
        if (!fromUser) {
            return;
        }
        seekProgress = progress;
        seekProgressIng = Boolean.TRUE;
        // Each touch movement pushes the pending seek back; it is applied 200 ms after the last
        // movement.
        setSeekTask(true);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        L.i(TAG, "onStartTrackingTouch");
        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        L.i(TAG, "onStopTrackingTouch");
        mDragging = false;
    }

    /**
     * With animation true, the seek is posted on the seek bar 200 ms later, replacing any pending
     * one; with false, it runs at once. Both paths need a seek bar, so without a panel nothing is
     * sought.
     */
    private void setSeekTask(boolean animation) {
        if (seekbar != null) {
            if (animation) {
                seekbar.removeCallbacks(runnableSetProgress);
                seekbar.postDelayed(runnableSetProgress, 200);
            } else if (runnableSetProgress != null) {
                runnableSetProgress.run();
            }
        }
    }

    private void setProgress() {
        L.i(TAG, "setProgress");
        // While the user is dragging, the bar and labels are left alone.
        if (coreAudioControl != null && !mDragging) {
            long position = coreAudioControl.getCurrentPosition();
            long duration = coreAudioControl.getDuration();
            if (!mediaPlayer) {
                if (seekbar != null) {
                    // While not playing, the shown time comes from the bar. Example: progress 500
                    // with a duration of 120000 gives 60000.
                    updatePlayerTime(duration, (seekbar.getProgress() * duration / 1000L), Boolean.TRUE);
                    return;
                }
            }
            updatePlayerTime(duration, position, Boolean.TRUE);
        }
    }

    @Override
    public void showUI() {
        L.i(TAG, "showUI");
        showUI = true;
        // The panel is made visible only in "none" mode; background mode keeps it hidden.
        if (TextUtils.equals(playType, "none")) {
            if (panelView != null) {
                panelView.setVisibility(View.VISIBLE);
            }
        }
    }

    private final boolean isShowView() {
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public void hideUI() {
        L.i(TAG, "hideUI");
        showUI = false;
        // Hiding resets the loop flag, the playlist, the index and the player; both branches below
        // stop the audio and clear mediaPlayer.
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        setLoop(false);
        if (coreAudioControl != null) {
            playIndex = -1;
            datas.clear();
            if (mediaPlayer) {
                coreAudioControl.stopAudio(true);
                mediaPlayer = false;
            } else {
                mediaPlayer = false;
                coreAudioControl.stopAudio(true);
            }
        }
        // The bar and both labels go back to zero, and the notification is removed.
        resetUpdatePlayerTime();
        if (mMediaNotificationManager != null) {
            mMediaNotificationManager.getNotificationManager().cancel(412);
        }
        seekProgressIng = Boolean.FALSE;
        seekProgress = 0;

    }

    @Override
    public void showUI(List<String> items, List<String> imageUrls, int playIndex, boolean loop, String type, String flags) {
        this.playType = type;
        // Despite its name, this sets showUI to false. It only stores the mode and flags and loads
        // the list, and the list is loaded only when a panel exists.
        showUI = Boolean.FALSE;
        enableInfo = AudioResult.isEnableInfo(flags);
        enableProgress = AudioResult.isEnableProgress(flags);
        setLoop(loop);
        if (panelView != null) {
            if (TextUtils.equals(this.playType, "none")) {
                if (panelView.getVisibility() != View.VISIBLE) {
                    panelView.setVisibility(View.VISIBLE);
                }
            }
            if (items != null) {
                datas.clear();
                datas.addAll(items);
            }
        }
    }

    private void buildData(List<String> items) {
        // A null list leaves the current playlist unchanged.
        if (items != null) {
            datas.clear();
            datas.addAll(items);
        }
    }

    @Override
    public void start(List<String> items, List<String> imageUrls, int playIndex, boolean loop, String type, String flags) {
        // Sets up mode, flags and loop, turns the panel on, then plays items[playIndex] if the
        // index is valid.
        L.i(TAG, new String[]{"start", ",", StringCompat.audioInfo("music", 3)});
        this.playType = type;
        enableInfo = AudioResult.isEnableInfo(flags);
        enableProgress = AudioResult.isEnableProgress(flags);
        setLoop(loop);
        showUI();
        if (items != null) {
            buildData(items);
            this.playIndex = playIndex;
            // Example: with three items, index 3 fails this check, so the list is loaded but
            // nothing plays, although playIndex keeps the value 3.
            boolean startAudioState = playIndex > -1 && playIndex < items.size() && items.size() > 0;
            if (startAudioState) {
                String path = items.get(this.playIndex);
                this.playIndex = playIndex;
                // If the entry is already the current entity's path, onPlayerActionImpl toggles
                // play and pause instead of restarting.
                onPlayerActionImpl();
            }
        }
    }

    @Override
    public void pause(List<String> items, List<String> imageUrls, int playIndex, String type) {
        L.i(TAG, "pause");
        if (items != null) {
            // The index is taken only when a list is passed.
            this.playIndex = playIndex;
        }
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            coreAudioControl.pauseAudio();
            // Suppresses the listener's VideoPause, because one is sent directly here.
            enableCallJSVideoPause = false;
            callJSVideoPause();
        }
        mediaPlayer = false;
        updatePausePlay();
    }

    @Override
    public void seekTo(int time, int items, int index) {
        if (coreAudioControl != null) {
            // time is read on the seek bar's 0 to 1000 scale, not in milliseconds. Example: 500
            // with a duration of 200000 seeks to 100000. It is applied at once through
            // setSeekTask(false).
            seekProgress = time;
            seekProgressIng = Boolean.TRUE;
            setSeekTask(false);
        }
        L.i(TAG, "seekTo");
    }

    @Override
    public void startAudio(String url, String audioId, boolean loop, long position, String end, String type) {
        L.i(TAG, StringCompat.string("startAudio->Pause=", mPause, ",", StringCompat.audioInfo("music", 3)));
        // While the activity is paused, the call is answered with VideoEnd and nothing plays.
        if (mPause) {
            callJSVideoEnd(audioId, url);
            return;
        }
        mAudioUrl = url;
        mAudioId = audioId;
        mSeekTime = position;
        // type decides whether VideoEnd is delayed, and end supplies the info and progress flags.
        mDelayEnd = AudioResult.isStart(type);
        setLoop(loop);
        // startAudio always switches to background mode.
        playType = "background";
        enableInfo = AudioResult.isEnableInfo(end);
        enableProgress = AudioResult.isEnableProgress(end);
        if (!TextUtils.isEmpty(mAudioUrl)) {
            String path = mAudioUrl;
            // This local list shadows the field; buildData copies it into datas.
            List<String> datas = new ArrayList<String>();
            datas.add(path);
            buildData(datas);
            this.playIndex = 0;
            // Index 0 on the one-entry list always passes this check.
            boolean startAudioState = this.playIndex > -1 && this.playIndex <= datas.size() && datas.size() > 0;
            if (startAudioState) {
                this.playIndex = 0;
                onPlayerActionImpl();
            }
        }
    }

    @Override
    public void pauseAudio(String url, String audioId) {
        L.i(TAG, "pauseAudio");
        enableCallJSVideoPause = false;
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            coreAudioControl.pauseAudio();
            mediaPlayer = false;
        }
        // VideoPause is sent even when nothing was playing.
        callJSVideoPause();
    }

    @Override
    public void playResumeStartAudio(String url, String audioId) {
        L.i(TAG, "playResumeStartAudio");
        // Only a paused track is resumed. VideoResumeStart reaches the page only if mediaPlayer is
        // true afterwards.
        if (coreAudioControl != null && coreAudioControl.isPuaseAudio()) {
            coreAudioControl.pasueStart();
            mediaPlayer = true;
        }
        callJSVideoResumeStart();
    }

    @Override
    public void stopAudio(String url, String audioId) {
        L.i(TAG, "stopAudio");
        enableCallJSVideoPause = false;
        // Stop does not go through the listener's onPause, so VideoEnd is sent directly with the
        // ids given by the caller.
        coreAudioControl.stopAudio(false);
        callJSVideoEnd(audioId, url);
        mediaPlayer = false;
    }

    /**
     * Current track. It is null until the first action and is not cleared by hideUI or stopAudio.
     */
    AudioEntity audioEntity;

    void onPlayerActionImpl() {
        // First use: it builds an entity from datas[playIndex]. The path holds the formatted URL,
        // while the uid and audio id keep the raw values.
        if (audioEntity == null) {
            String path = datas.get(playIndex);
            audioEntity = new AudioEntity();
            audioEntity.setPath(StringCompat.formatUrl(path));
            audioEntity.setUid(path);
            audioEntity.setAudioId(mAudioId);
        } else {
            // The raw list entry is compared with the entity's formatted path; on a match, the
            // call becomes a play/pause toggle.
            if (TextUtils.equals(datas.get(playIndex), audioEntity.getPath())) {
                onPlayerImpl(true);
                return;
            }
            // The old track is paused before a new entity replaces it.
            if (mediaPlayer) {
                if (coreAudioControl.isPlayingAudio()) {
                    coreAudioControl.pauseAudio();
                }
                mediaPlayer = Boolean.FALSE;
            }
            audioEntity = new AudioEntity();
            String path = datas.get(playIndex);
            audioEntity.setPath(StringCompat.formatUrl(path));
            audioEntity.setUid(path);
            audioEntity.setAudioId(mAudioId);
        }
        // isSafe false makes onPlayerImpl start the new entity even when the control is in a
        // paused state.
        onPlayerImpl(false);
    }

    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        // The icon follows the control's actual playing state, not mediaPlayer.
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            mPauseButton.setImageResource(pauseResId);
        } else {
            mPauseButton.setImageResource(playResId);
        }
    }

    private void resetUpdatePlay() {
        if (mPauseButton == null) {
            return;
        }
        // Forces the play icon, whatever the control's state.
        mPauseButton.setImageResource(playResId);
    }

    private void updateLoopButton() {
        if (loopButton == null) {
            return;
        }
        if (mAllLoop) {
            loopButton.setImageResource(loopAllResId);
        } else {
            loopButton.setImageResource(loopOneResId);
        }
    }

    void onActionMediaRew() {
        // An empty playlist does nothing. The first press builds the entity for the current index,
        // and onPlayerActionImpl then takes its non-null branch.
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String path = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(path));
                audioEntity.setUid(path);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex - 1;
                // Example: at index 0, the previous index is -1, so it wraps to the last entry
                // when isLoop is true; otherwise a toast says this is the first track.
                if (index >= 0) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = datas.size() - 1;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_top_audio);
                        }
                    }
                }
            }
        }
    }

    void OnActionMediaFfwd() {
        // Example: with three entries at index 2, the next index 3 is out of range, so it wraps to
        // 0 when isLoop is true; otherwise a toast says this is the last track.
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String path = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(path));
                audioEntity.setUid(path);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex + 1;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = 0;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_end_audio);
                        }
                    }
                }
            }
        }
    }

    void OnActionMediaFfwdNext() {
        // Same stepping as OnActionMediaFfwd; onEndPlay calls it to move on after a track ends in
        // loop-all mode.
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String path = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(path));
                audioEntity.setUid(path);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex + 1;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = 0;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_end_audio);
                        }
                    }
                }
            }
        }
    }

    void OnActionMediaOneLoop() {
        // Plays playIndex again. Because the path matches the current entity, onPlayerActionImpl
        // turns this into onPlayerImpl(true).
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String path = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(path));
                audioEntity.setUid(path);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                }
            }
        }
    }


    /**
     * Three cases. While mediaPlayer is true, it pauses. Otherwise, if the control is paused and
     * isSafe is true, it resumes. In every other case it resets the panel and starts audioEntity
     * from the beginning.
     */
    void onPlayerImpl(boolean isSafe) {
        if (audioEntity == null) {
            return;
        }
        // mediaPlayer is cleared even if the control had already stopped playing.
        if (mediaPlayer) {
            if (coreAudioControl.isPlayingAudio()) {
                coreAudioControl.pauseAudio();
                if (showUI) {
                    callJSVideoPause();
                    setNewState(PlaybackStateCompat.STATE_PAUSED);
                }
            }
            mediaPlayer = Boolean.FALSE;
        } else {
            if (coreAudioControl.isPuaseAudio()) {
                if (isSafe) {
                    coreAudioControl.pasueStart();
                    mediaPlayer = Boolean.TRUE;
                    if (showUI) {
                        // In panel mode or background mode, resuming tells the page VideoStart.
                        callJSVideoStart();
                    } else {
                        if (TextUtils.equals(playType, "background")) {
                            callJSVideoStart();
                        }
                    }
                    reportAudioPlayerEvent("MediaPlayer Pause->Start");
                } else {
                    // mediaPlayer is set before callJSVideoStart, which only sends while it is
                    // true.
                    updatePlayerTime(0, 0, Boolean.TRUE);
                    mediaPlayer = Boolean.TRUE;
                    seekProgressIng = Boolean.FALSE;
                    seekProgress = 0;
                    if (seekbar != null) {
                        seekbar.setPressed(false);
                        // The bar stays disabled until onPrepared turns it back on.
                        seekbar.setEnabled(false);
                        seekbar.setProgress(0);
                    }
                    resetUpdatePlayerTime();
                    mDragging = false;
                    callJSVideoStart();
                    coreAudioControl.startPlayAudio(audioEntity, mAudioControlListener);
                    reportAudioPlayerEvent("MediaPlayer Start");
                }
            } else {
                // The control is neither playing nor paused here, so this is a fresh start.
                mediaPlayer = Boolean.TRUE;
                seekProgressIng = Boolean.FALSE;
                seekProgress = 0;
                resetUpdatePlayerTime();
                if (seekbar != null) {
                    seekbar.setPressed(false);
                    seekbar.setEnabled(false);
                }
                mDragging = false;
                callJSVideoStart();
                coreAudioControl.startPlayAudio(audioEntity, mAudioControlListener);
                reportAudioPlayerEvent("MediaPlayer Start");
            }
        }
        updatePausePlay();
    }

    void callJSVideoStart() {
        JSCallback jSCallback = getJsCallback();
        // The event is sent only while mediaPlayer is true, but the playback state is set to
        // playing in any case.
        if (jSCallback != null && mediaPlayer) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mAudioId)) {
                    jsonObject.put("audioId", mAudioId);
                }
                if (!TextUtils.isEmpty(mAudioUrl)) {
                    jsonObject.put("audioUrl", mAudioUrl);
                }
                jsonObject.put("index", playIndex);
                jSCallback.applyHandlerName("VideoStart", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    void callJSVideoPause() {
        // Empty audio id or URL values are left out; the icon is refreshed afterwards.
        JSCallback jSCallback = getJsCallback();
        if (jSCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mAudioId)) {
                    jsonObject.put("audioId", mAudioId);
                }
                if (!TextUtils.isEmpty(mAudioUrl)) {
                    jsonObject.put("audioUrl", mAudioUrl);
                }
                jsonObject.put("index", playIndex);
                jSCallback.applyHandlerName("VideoPause", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updatePausePlay();
    }

    public void showInfoLoading() {
        if (baseWebActivity != null && audioEntity != null) {
            // The toast lasts TIMEOUT, matching the load timeout window.
            if (StringCompat.isHttp(audioEntity.getPath())) {
                baseWebActivity.showToast(R.string.player_audio_loading, (int) (TIMEOUT));
            }
        }
    }

    public void hideInfoLoading() {
        if (baseWebActivity != null) {
            baseWebActivity.clearToask();
        }
    }

    void callJSVideoEnd(String audioId, String audioUrl) {
        JSCallback jSCallback = getJsCallback();
        if (jSCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Explicit arguments take priority; empty ones fall back to the stored mAudioId
                // and mAudioUrl.
                if (!TextUtils.isEmpty(audioId)) {
                    jsonObject.put("audioId", audioId);
                } else {
                    if (!TextUtils.isEmpty(mAudioId)) {
                        jsonObject.put("audioId", mAudioId);
                    }
                }
                if (!TextUtils.isEmpty(audioUrl)) {
                    jsonObject.put("audioUrl", audioUrl);
                } else {
                    if (!TextUtils.isEmpty(mAudioUrl)) {
                        jsonObject.put("audioUrl", mAudioUrl);
                    }
                }
                L.i2(TAG, "callJSVideoEnd->", jsonObject.toString());
                jsonObject.put("index", playIndex);
                jSCallback.applyHandlerName("VideoEnd", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void callJSVideoResumeStart() {
        JSCallback jSCallback = getJsCallback();
        if (jSCallback != null && mediaPlayer) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A null id or URL leaves that key out, because Android's JSONObject.put removes
                // the mapping for a null value.
                jsonObject.put("audioId", mAudioId);
                jsonObject.put("audioUrl", mAudioUrl);
                jsonObject.put("index", playIndex);
                jSCallback.applyHandlerName("VideoResumeStart", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void reportAudioPlayerEvent(String event) {
        // Nothing is reported before the first entity exists.
        if (audioEntity != null) {
            ALSCompat.reportEvent(LogEventCompat.buildLogger("PlayerEvent", event, null));
        }
    }

    //Notification Start
    private class MediaNotificationReceiver extends BroadcastReceiver {
        /**
         * The outer controller; every action is forwarded to it.
         */
        private HybridMediaControllerV2Impl mImpl;
        private String TAG = "MediaNotificationReceiver";

        public MediaNotificationReceiver(HybridMediaControllerV2Impl impl) {
            super();
            this.mImpl = impl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    //耳机拔掉，暂停播放
                    mImpl.onActionMediaPause2();
                } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    // A missing extra gives -1, which matches neither branch.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    L.i(TAG, "HEADSET STATE -> " + state);
                    if (state == BluetoothHeadset.STATE_CONNECTING) {

                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        //蓝牙耳机拔掉后，暂停播放
                        mImpl.onActionMediaPause2();
                    }
                } else if (TextUtils.equals(action, BUTTON_PLAY)) {
                    // Play and pause both call the same toggle, so the result depends on the
                    // current state.
                    mImpl.onActionMediaPause();
                } else if (TextUtils.equals(action, BUTTON_PAUSE)) {
                    mImpl.onActionMediaPause();
                } else if (TextUtils.equals(action, BUTTON_NEXT)) {
                    mImpl.OnActionMediaFfwd();
                } else if (TextUtils.equals(action, BUTTON_PREV)) {
                    mImpl.onActionMediaRew();
                } else if (TextUtils.equals(action, BUTTON_ACTION_STOP)) {
                    // Stop uses the same toggle, then removes the notification.
                    mImpl.onActionMediaPause();
                    if (mMediaNotificationManager != null) {
                        mMediaNotificationManager.getNotificationManager().cancel(412);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the action bitmask for the notification's playback state from mState; every branch
     * includes play-from-id, search, next and previous.
     */
    private long getAvailableActions() {
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                return PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
            case PlaybackStateCompat.STATE_PAUSED:
                return PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
            case PlaybackStateCompat.STATE_PLAYING:
                return PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO;
            default:
                return PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP;
        }
    }

    /**
     * Only acts on API 23 and later. It records the state with position 0 and speed 1.0, and posts
     * the notification only in "none" mode, while the activity is paused and a playable is held in
     * playLock.
     */
    private void setNewState(@PlaybackStateCompat.State int newState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mState = newState;
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setActions(getAvailableActions());
            stateBuilder.setState(mState, 0L, 1.0f, SystemClock.elapsedRealtime());
            if (mMediaNotificationManager != null) {
                //前台展示View
                if (TextUtils.equals(playType, "none")) {
                    if (mPause) {
                        //后台播放
                        if (playLock != null) {
                            // Empty title and text are passed to getNotification.
                            Notification notification = mMediaNotificationManager.getNotification(stateBuilder.build(), "", "");
                            mMediaNotificationManager.getNotificationManager().notify(412, notification);
                        }
                    }
                }
            }
        }
    }

    private void clearNotification() {
        // Cancels notification 412 only when background playback is enabled on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (playBackgroud) {
                if (mMediaNotificationManager != null) {
                    NotificationManager notificationManager = mMediaNotificationManager.getNotificationManager();
                    if (notificationManager != null) {
                        notificationManager.cancel(412);
                    }
                }
            }
        }
    }
    //Notification End

    private void playErrorImpl(Playable playable, String err, int resId) {
        // A resId of 0 means the generic error message. playLock is cleared so no notification is
        // posted for the failed track.
        playLock = null;
        if (baseWebActivity != null) {
            if (resId != 0) {
                baseWebActivity.showErrorToast(resId);
            } else {
                baseWebActivity.showErrorToast(R.string.player_error_v2);
            }
        }
        if (playable != null) {
            ALSCompat.reportEvent(LogEventCompat.buildLogger("MediaController", StringCompat.string("hybridMediaController player error url=", playable.getPath(), ",error=", err), null));
        }
        // Panel mode reports VideoEnd with the index. Background mode reports the audioId, or the
        // index when there is no id.
        if (showUI) {
            resetUpdatePlayerTime();
            JSCallback jSCallback = getJsCallback();
            if (jSCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("index", playIndex);
                    jSCallback.applyHandlerName("VideoEnd", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setNewState(PlaybackStateCompat.STATE_STOPPED);
            }
        } else if (TextUtils.equals(playType, "background")) {
            JSCallback jSCallback = getJsCallback();
            if (jSCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(mAudioId)) {
                        jsonObject.put("audioId", mAudioId);
                    } else {
                        jsonObject.put("index", playIndex);
                    }
                    jSCallback.applyHandlerName("VideoEnd", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        resetUpdatePlay();
        // Clearing mediaPlayer lets the next tap start a fresh playback.
        mediaPlayer = Boolean.FALSE;
    }

    void resetUpdatePlayerTime() {
        // Puts the bar and both labels back to zero.
        if (seekbar != null) {
            seekbar.setProgress(0);
        }
        if (tv_player_time != null) {
            tv_player_time.setText("00:00");
        }
        if (tv_player_max_time != null) {
            tv_player_max_time.setText("00:00");
        }
    }

    /**
     * The time label is always updated; the bar only moves when issync is true and no drag or seek
     * is in progress. A negative duration leaves the bar as it is.
     */
    void updatePlayerTime(long duration, long position, boolean issync) {
        if (tv_player_time != null) {
            tv_player_time.setText(StringUtil.formatSeconds(position));
        }
        if (seekbar != null && issync) {
            if (!mDragging && !seekProgressIng) {
                long pos;
                if (duration >= 0) {
                    if (position == 0 || duration == 0) {
                        seekbar.setProgress(0);
                    } else {
                        // Example: position 30000 with a duration of 120000 gives 1000 * 30000 /
                        // 120000 = 250, a quarter of the bar. The long arithmetic keeps 1000 *
                        // position from overflowing an int.
                        pos = 1000 * position / duration;
                        seekbar.setProgress((int) (pos));
                    }
                }
            }
        }
    }


}
