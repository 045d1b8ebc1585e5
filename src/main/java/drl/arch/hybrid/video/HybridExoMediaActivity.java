/*
 * Plays one media URL from the launching intent in a full-screen ExoPlayer activity. onCreate
 * reads the intent extras, picks a layout and a PlayController from the play style, and sets
 * orientation and title-bar options. The player is built in onStart or onResume and released in
 * onPause. The window and position saved on release are where the next player resumes. Player
 * state events drive the controller's loading, seek-bar and end-of-play UI, and an end layout
 * offers replay or exit. A 5-second timer hides the controls and toolbar, a touch toggles them,
 * and a broadcast receiver pauses playback when audio output becomes noisy.
 */
package drl.arch.hybrid.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseActivity;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.R;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 * Also serves as the controller's OnHideListener, though only the "ai" style registers it. Through
 * that listener the controller can restart or cancel the auto-hide timer.
 */
public class HybridExoMediaActivity extends BaseActivity implements View.OnClickListener, PlaybackPreparer, OnHideListener, PlayerControlView.VisibilityListener {

    private AdsLoader adsLoader;

    private DataSource.Factory dataSourceFactory;

    private PlayerView playerView;

    private MediaSource mediaSource;

    private SimpleExoPlayer player;

    /**
     * Whether the next player starts playing at once; copied from the live player on release,
     * reset to true by clearStartPosition.
     */
    private boolean startAutoPlay = true;

    /* 全屏tag */
    private boolean fullScreen = true;

    /* 是否启用快进与seekBar */
    private boolean enable = true;

    /**
     * Resume point for the next initializePlayer. Before any clearStartPosition it holds the int
     * default 0, which counts as a set window, so the first prepare seeks to window 0 at position
     * 0.
     */
    private int startWindow;

    private long startPosition;

    private boolean loop = false;

    private final String TAG = "HybridExoMediaActivity";

    private String playUrl = "";

    private View btn_action_play_close;

    private String mScreen;

    private boolean screenEnable;

    private PlayController mExoController;

    private String playStyle = "none";

    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY and unregistered in onDestroy.
     */
    private PauseReceiver mPauseReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the enter animation before the rest of creation runs.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);

        int titleColor = 0;
        Intent intent = getIntent();

        boolean hideTitle = intent.getBooleanExtra(Keys.KEY_HIDE_TITLEBAR, false);

        int titleBarColor = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);

        int statusBarColor = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);

        if (statusBarColor != 0) {
            StatusBarCompat.setStatusBarLightMode(this, statusBarColor);
        }

        // When the activity is being recreated and the remote flag "app_saved_finish" is on, it
        // closes instead of rebuilding. The code after this point, including the controller setup,
        // is skipped.
        if (savedInstanceState != null
                && ApolloCompat.enable("app_saved_finish", false)) {
            finish();
            return;
        }

        // A null or unrecognised style falls to the last branch, so it gets the same layout and
        // ExoController as "none".
        playStyle = intent.getStringExtra(Keys.KEY_PLAY_STYLE);
        if (TextUtils.equals(playStyle, "none")) {
            setContentView(R.layout.player_activity);
            mExoController = new ExoController();
        } else if (TextUtils.equals(playStyle, "ai")) {
            setContentView(R.layout.player_ai_activity);
            titleColor = 0xffffffff;
            mExoController = new AiExoController();
            mExoController.setOnHideListener(this);
        } else {
            setContentView(R.layout.player_activity);
            mExoController = new ExoController();
        }

        if (titleBarColor == 0) {
            buildToolbar();
        } else {
            buildToolbar(titleBarColor);
        }

        if (hideTitle) {
            getToolbarHelper().hide();
        }

        getToolbarHelper().setBackOnClickListener(this);

        // Non-zero only in the "ai" branch, which uses white title text.
        if (titleColor != 0) {
            getToolbarHelper().setTitleColor(titleColor);
        }
        if (TextUtils.equals(playStyle, "ai")) {
            getToolbarHelper().showBack();
            getToolbarHelper().setShowBackTintColor(0xffffffff);
        }

        String url = intent.getStringExtra(Keys.KEY_URL);

        mScreen = intent.getStringExtra(Keys.KEY_SCREEN);

        screenEnable = intent.getBooleanExtra(Keys.KEY_ENABLE_SCREEN, false);

        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, true);

        enable = intent.getBooleanExtra(Keys.KEY_ENABLE, true);

        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);

        // An empty or missing URL leaves playUrl unchanged.
        if (!TextUtils.isEmpty(url)) {
            playUrl = url;
        }

        dataSourceFactory = buildDataSourceFactory();
        playerView = findViewById(R.id.player_view);
        btn_action_play_close = findViewById(R.id.btn_action_play_close);

        play_end_layout = findViewById(R.id.play_end_layout);

        mExoController.create(this);

        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        int mo = getRequestedOrientation();

        // Portrait is requested only when the current request is not already portrait. Landscape
        // is always requested and also gets a black window background.
        if (TextUtils.equals(mScreen, "portrait") && mo != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mExoController.setVerticalScreen(true);
        } else if (TextUtils.equals(mScreen, "landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            mExoController.setVerticalScreen(false);
        }

        if (!fullScreen) {
            setUnFullScreen();
        }

        if (mExoController != null) {
            if (screenEnable) {
                mExoController.showButtonScreen();
            } else {
                mExoController.hideButtonScreen();
            }

            //开始禁用 等播放才可以拖拽播放
            mExoController.setSeekBarEnable(false);

            mExoController.showLoading();

            //设置是否可拖动以及快进
            mExoController.setEnable(enable);

            //开始阶段未准备完毕
            mExoController.setPrepared(false);
        }

        // The separate close button appears only when the title bar is hidden, since the toolbar's
        // back button is then unavailable.
        if (btn_action_play_close != null && hideTitle) {
            btn_action_play_close.setOnClickListener(this);
            btn_action_play_close.setVisibility(View.VISIBLE);
        }

        L.i(TAG, "onCreate");

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mPauseReceiver = new PauseReceiver(this);
            registerReceiver(mPauseReceiver, intentFilter);
        } catch (Exception e) {
        }

        // Starts the first auto-hide countdown, so the controls disappear after HIDE_TIME with no
        // touch.
        setupHideTimer();

        if (play_end_layout != null) {
            View replayView = findViewById(R.id.tv_ai_replay);
            View exitView = findViewById(R.id.tv_ai_exit);
            if (replayView != null) {
                replayView.setOnClickListener(this);
            }
            if (exitView != null) {
                exitView.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent mMotionEvent) {
        // Only a finger lift toggles the controls and toolbar. Showing them also restarts the
        // countdown, so they stay up for another HIDE_TIME.
        if (mExoController != null && mExoController.enableAutoHide()) {
            L.i(TAG, "onTouchEvent->", mMotionEvent.getAction());
            if (mMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mExoController.isShow()) {
                    mExoController.hide();
                    getToolbarHelper().hide();
                } else {
                    mExoController.show();
                    getToolbarHelper().show();
                    setupHideTimer();
                }
            } else if (mMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            }
        }
        return super.onTouchEvent(mMotionEvent);
    }

    /**
     * Pauses without releasing the player, so position and buffers are kept.
     */
    void pauseImpl() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    private Runnable hideTask = null;

    /**
     * Delay in milliseconds before the controls and toolbar auto-hide.
     */
    private long HIDE_TIME = 5000;

    @Override
    public void resetHideTimer() {
        L.i(TAG, "resetHideTimer");
        setupHideTimer();
    }

    @Override
    public void cancelHideTimer() {
        L.i(TAG, "cancelHideTimer");
        if (hideTask != null) {
            Lite.task.uiRemove(hideTask);
        }
    }

    private void setupHideTimer() {
        // Styles whose controller does not auto-hide get no timer at all.
        if (!mExoController.enableAutoHide()) {
            return;
        }

        L.i(TAG, "setupHideTimer");

        // Removes the pending task first so that only one countdown runs at a time. Without this,
        // an older task could hide the controls early.
        if (hideTask != null) {
            Lite.task.uiRemove(hideTask);
        }

        hideTask = new Runnable() {
            @Override
            public void run() {
                if (mExoController != null && mExoController.isShow()) {
                    mExoController.hide();
                }
                // The toolbar is hidden even when the controller was already hidden.
                getToolbarHelper().hide();
            }
        };

        Lite.task.uiTime(HIDE_TIME, hideTask);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(TAG, "onConfigurationChanged");

        if (mExoController != null) {
            mExoController.onConfigurationChanged(newConfig);
        }
    }

    View play_end_layout;

    @Override
    public void onClick(View view) {
        // The replay and exit views come from the end layout. Any other click, such as the toolbar
        // back button or the close button, also finishes the activity.
        int id = view.getId();
        if (id == R.id.tv_ai_replay) {
            startPosition = 0;
            // Replays from 0 in the saved window. For example, startWindow 0 seeks to (0, 0) and
            // prepares without resetting the position. An unset window skips the seek and lets
            // prepare reset the position instead.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            updateButtonVisibility();
            if (play_end_layout != null) {
                play_end_layout.setVisibility(View.GONE);
            }
        } else if (id == R.id.tv_ai_exit) {
            finish();
        } else {
            finish();
        }
    }

    public DataSource.Factory buildDataSourceFactory() {
        // The user agent is built from the app context and CoreKit's splash-theme value. Every
        // media request made through this factory sends it.
        return new DefaultDataSourceFactory(CoreKit.getContext(), Util.getUserAgent(CoreKit.getContext(), CoreKit.getSplashTheme()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i(TAG, "onNewIntent");
        // Drops the current player and resume point. The new URL and loop flag take effect when
        // onResume or onStart next builds a player, which then starts from the beginning.
        releasePlayer();
        releaseAdsLoader();
        clearStartPosition();
        setIntent(intent);
        String url = intent.getStringExtra(Keys.KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            playUrl = url;
        }
        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
        // The player is created here. onResume then finds it non-null and skips a second build.
        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (playerView != null) {
            playerView.onPause();
        }

        // The player is released on every pause, and releasePlayer first records the resume point.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPauseReceiver != null) {
            unregisterReceiver(mPauseReceiver);
            mPauseReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // Rebuilds only after onPause has released the player, for example when returning from a
        // paused state without a new onStart.
        if (player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Clamps the content position to at least 0 so it is a valid seek target.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        // INDEX_UNSET marks no resume point, so the next prepare starts from the default position.
        startPosition = C.TIME_UNSET;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Each visibility change of the controller hides both the exo_prev and exo_next buttons,
        // so the view never shows them.
        View mNext = findViewById(R.id.exo_prev);
        View mLast = findViewById(R.id.exo_next);

        if (mLast != null) {
            mLast.setVisibility(View.GONE);
        }
        if (mNext != null) {
            mNext.setVisibility(View.GONE);
        }
    }

    MediaSource createTopLevelMediaSource() {
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(Uri.parse(playUrl));
    }

    private void initializePlayer() {
        L.i(TAG, "initializePlayer");
        if (player == null) {
            mediaSource = createTopLevelMediaSource();
            // Stops setup when no source could be built, leaving player null.
            if (mediaSource == null) {
                return;
            }

            player = new SimpleExoPlayer.Builder(CoreKit.getContext()).build();

            // Looping repeats the whole source. Without the extra, the player stops at STATE_ENDED
            // and the end layout appears.
            if (loop) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }

            player.addListener(new PlayerEventListener());

            // Passing true lets ExoPlayer request and react to audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);

            player.setPlayWhenReady(startAutoPlay);
            playerView.setPlayer(player);

            playerView.setPlaybackPreparer(this);

            // 广告的播放类.
            if (adsLoader != null) {
                adsLoader.setPlayer(player);
            }

            // 播放控制类.
            if (mExoController != null) {
                mExoController.setPlayer(player);
            }

        }
        // Applies the saved resume point to a new or existing player. For example, window 0 at
        // 12000 ms seeks there and prepares with resetPosition false, so playback continues at 12
        // s.
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }

        // The last argument keeps the player state instead of resetting it.
        player.prepare(mediaSource, !haveStartPosition, false);
        updateButtonVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only refreshes the in-memory resume fields; nothing is written to outState.
        updateStartPosition();
    }

    private void releasePlayer() {
        if (player != null) {
            updateStartPosition();
            // Playback is stopped before release, and startAutoPlay was already captured by
            // updateStartPosition just above.
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            // Cleared so the next initializePlayer creates a fresh source from playUrl.
            mediaSource = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }

        // 播放控制类.
        if (mExoController != null) {
            mExoController.setPlayer(null);
        }
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            // Removes any views the ads loader added on top of the player.
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    private void updateButtonVisibility() {
        if (mExoController != null) {
            mExoController.updateUI();
        }
    }

    /**
     * Maps player state changes to the controller's loading indicator, prepared flag, seek bar and
     * end layout.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            L.i(TAG, StringCompat.string("PlayerEventListener->onPlayerStateChanged->=playWhenReady=", playWhenReady,
                    ",playbackState=", playbackState, " ", getPlayerState(playbackState)));

            // At the end of playback, the spinner is hidden and the controller shows its finished
            // state. The replay and exit layout is made visible too.
            if (playbackState == Player.STATE_ENDED) {
                updateButtonVisibility();
                // 播放结束.
                if (mExoController != null) {
                    mExoController.hideLoading();
                    mExoController.updateEnd();
                }
                if (play_end_layout != null) {
                    play_end_layout.setVisibility(View.VISIBLE);
                }
            } else if (playbackState == Player.STATE_READY) {
                // 播放状态准备完毕.
                if (mExoController != null) {
                    // Runs once per preparation. The first READY marks the controller prepared and
                    // applies the enable flag to the seek bar.
                    if (!mExoController.isPrepared()) {
                        mExoController.setPrepared(true);
                        mExoController.setSeekBarEnable(enable);
                    }
                    mExoController.hideLoading();
                }
                updateButtonVisibility();
            } else if (playbackState == Player.STATE_BUFFERING) {
                // 显示缓冲圈.
                if (mExoController != null) {
                    mExoController.showLoading();
                }
            } else if (playbackState == Player.STATE_IDLE) {
                if (mExoController != null) {
                    // Resetting the prepared flag on IDLE makes the next READY repeat the
                    // first-ready step.
                    mExoController.setPrepared(false);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            L.i(TAG, StringCompat.string("onPlayerError->", playUrl));
            // The error text with the URL is logged, shown as a dialog and reported as a
            // "PlayerError" analytics event.
            String errorString = StringCompat.exceptionString(playUrl, error);
            L.i(TAG, errorString);
            HybridExoMediaActivity.this.showErrorDialog("播放错误!", R.string.action_ok, true);

            ALSCompat.reportEvent(LogEventCompat.buildError("PlayerError", errorString));
        }

        // 是否是暂停触发
        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));

            switch (playbackSuppressionReason) {
                case Player.PLAYBACK_SUPPRESSION_REASON_NONE:
                    break;
                // A transient loss of audio focus turns play-when-ready off instead of waiting to
                // resume. The controller UI is refreshed to show the paused state.
                case Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS:
                    pauseImpl();
                    if (mExoController != null) {
                        mExoController.updateUI();
                    }
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
        }
    }

    @Override
    public void preparePlayback() {
    }

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Picks a message for the player view's error display. Any error other than a
            // decoder-initialisation failure in a renderer keeps the generic text.
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With no codec info, no decoder was chosen. The message then depends on
                    // whether the decoder query failed or a secure decoder was required, and
                    // otherwise reports that no decoder exists for the MIME type.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        // A codec was found but could not be created, so its name goes into the
                        // message.
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The first value of the pair is always 0 here; only the string varies.
            return Pair.create(0, errorString);
        }
    }

    /**
     * Turns a player state constant into a label for log lines, with "---" for any other value.
     */
    public static final String getPlayerState(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case Player.STATE_ENDED:
                return "STATE_ENDED";
            case Player.STATE_IDLE:
                return "STATE_IDLE";
            case Player.STATE_READY:
                return "STATE_READY";
            default:
                return "---";
        }
    }

    /**
     * Holds its own reference to the activity and pauses it on ACTION_AUDIO_BECOMING_NOISY, such
     * as when headphones are unplugged. Exceptions thrown while pausing are caught and printed.
     */
    private class PauseReceiver extends BroadcastReceiver {

        private HybridExoMediaActivity mImpl = null;
        private String TAG = "PauseReceiver";

        public PauseReceiver(HybridExoMediaActivity impl) {
            mImpl = impl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pauseImpl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
