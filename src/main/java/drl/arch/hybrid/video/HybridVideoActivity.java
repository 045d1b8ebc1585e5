/*
 * Plays one video in an activity built on SuperVideoView, configured only from the intent extras
 * that start() writes. onCreate reads those extras and sets up the toolbar, status bar and
 * orientation. It then wires the prepared, error, info and completion callbacks into the view,
 * starts playback and registers a receiver for the audio-becoming-noisy broadcast. The flags
 * playError, mOnPrepared and onPause are shared by the callbacks and lifecycle methods. onPause
 * releases the player, onResume restarts it only after a pause with no error, and after an error
 * the next completion closes the activity.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralberen.common.base.BaseActivity;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.R;

import org.prisavex.framework.util.StringCompat;

public class HybridVideoActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private SuperVideoView videoView;

    /**
     * Requested orientation: "portrait" or "landscape" change it, and any other value, including
     * null, leaves it as it is.
     */
    private String mScreen;

    /**
     * Whether the view's screen-toggle button is shown; it defaults to hidden when the extra is
     * absent.
     */
    private boolean screenEnable;

    /**
     * When false, onCreate calls setUnFullScreen().
     */
    private boolean fullScreen = true;

    /**
     * Decides whether the play/pause button is visible and whether the seek bar is enabled once
     * the video is prepared.
     */
    private boolean enable = true;

    private PauseReceiver mPauseReceiver;

    /**
     * When true and playback finished without error, onCompletion reopens the same playUrl and
     * starts again.
     */
    private boolean loop = false;

    private String playUrl;
    /**
     * Chooses the target activity with the "player.video.core" switch (default true), so this
     * class is launched only when the switch returns false. A titleBarColor of 0 is not put into
     * the intent, and onCreate treats the missing extra as 0, which selects the default toolbar.
     */
    public static void start(Activity acty, String url, String screen, boolean screenEnable, String title,
                             int titleBarColor, int statusBarColor, boolean hideTitle,
                             boolean fullScreen, boolean enable, boolean loop, String playStyle) {
        Intent intent;
        if (ApolloCompat.enable("player.video.core", true)) {
            intent = new Intent(acty, HybridExoMediaActivity.class);
        } else {
            intent = new Intent(acty, HybridVideoActivity.class);
        }
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_SCREEN, screen);
        intent.putExtra(Keys.KEY_ENABLE_SCREEN, screenEnable);
        intent.putExtra(Keys.KEY_TITLE, title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, statusBarColor);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR, hideTitle);
        intent.putExtra(Keys.KEY_FULLSCREEN, fullScreen);
        intent.putExtra(Keys.KEY_ENABLE, enable);
        intent.putExtra(Keys.KEY_LOOP, loop);
        intent.putExtra(Keys.KEY_PLAY_STYLE, playStyle);
        if(titleBarColor != 0) {
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, titleBarColor);
        }
        // CLEAR_TOP removes any activities above an existing instance of the target, so the player
        // sits at the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        acty.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entry animation applies to this launch.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);

        StatusBarCompat.setSystemUiVisibility(this);

        final Intent intent = getIntent();
        boolean hideTitleBar = intent.getBooleanExtra(Keys.KEY_HIDE_TITLEBAR, false);
        int titleBarColor = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);
        int statusBarColor = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);
        // 0 means no colour was passed, so the status bar keeps its current mode.
        if (statusBarColor != 0) {
            StatusBarCompat.setStatusBarLightMode(this, statusBarColor);
        }
        setContentView(R.layout.lib_hybrid_activity_video);

        if (titleBarColor == 0) {
            buildToolbar();
        } else {
            buildToolbar(titleBarColor);
        }
        if (hideTitleBar) {
            getToolbarHelper().hide();
        }
        getToolbarHelper().setBackOnClickListener(this);

        String url = intent.getStringExtra(Keys.KEY_URL);
        mScreen = intent.getStringExtra(Keys.KEY_SCREEN);
        screenEnable = intent.getBooleanExtra(Keys.KEY_ENABLE_SCREEN, false);
        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, true);
        enable = intent.getBooleanExtra(Keys.KEY_ENABLE, true);
        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);

        videoView = (SuperVideoView) findViewById(R.id.container);
        playUrl = url;
        // The seek bar stays disabled until onPrepared enables it according to `enable`.
        videoView.setSeekBarEnable(false);

        if (screenEnable) {
            videoView.showButtonScreen();
        } else {
            videoView.hideButtonScreen();
        }

        final int currOrientation = getRequestedOrientation();
        // Portrait is requested only if it is not already requested; landscape is requested every
        // time.
        if (TextUtils.equals(mScreen, "portrait")) {
            if (currOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (TextUtils.equals(mScreen, "landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (!fullScreen) {
            //设置非全面屏
            setUnFullScreen();
        }

        // An empty or null URL shows an error dialog and returns early. No listeners or receiver
        // are set up then, so mPauseReceiver stays null and onDestroy skips unregistering it.
        if (TextUtils.isEmpty(playUrl)) {
            showErrorDialog("播放地址无效!", R.string.action_ok, true);
            return;
        }

        videoView.showLoading();
        videoView.setEnable(enable);
        // register gives the view this activity, so its screen button can change the orientation.
        videoView.register(this);
        // All listeners are attached before setVideoPath so that the prepare, info and error
        // events of this load reach them.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnInfoListener(onInfoListener);
        videoView.setVideoPath(playUrl);
        videoView.startVideo();

        L.i(TAG, "onCreate");
        L.i(TAG, StringCompat.string("media url->", url));
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registration failures are swallowed; mPauseReceiver may then be non-null but
        // unregistered.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mPauseReceiver = new PauseReceiver(this);
            registerReceiver(mPauseReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    private final String TAG = "HybridVideoActivity";
    /**
     * Set by onError and cleared by onPrepared. It blocks restart in onResume and makes
     * onCompletion finish the activity.
     */
    private boolean playError = false;
    /**
     * Mirrored into the view through setPrepared; the view refuses play/pause taps while it is
     * false.
     */
    private boolean mOnPrepared = false;

    /**
     * Runs after the view's own prepared handler. It clears the error state, enables seeking if
     * allowed and pushes prepared=true into the view. It then calls updateUI again so the progress
     * polling starts from the prepared flag, and removes the loading indicator.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            L.i(TAG, "onPrepared");
            playError = false;
            mOnPrepared = true;
            if (videoView != null) {
                videoView.setSeekBarEnable(enable);
                videoView.setPrepared(mOnPrepared);
            }
            if (videoView != null) {
                videoView.updateUI();
            }
            videoView.hideLoading();
            L.i(TAG, StringCompat.string("Duration->", StringUtil.formatSeconds(mp.getDuration())));
        }
    };

    void hideLoading() {
        if (videoView != null) {
            videoView.hideLoading();
        }
    }

    void showLoading() {
        if (videoView != null) {
            videoView.showLoading();
        }
    }

    /**
     * Logs the codes, removes the loading indicator, hides and disables the play/pause button and
     * records the error.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            hideLoading();
            if (videoView != null) {
                videoView.setEnable(false);
            }
            playError = true;

            // Returning false lets MediaPlayer go on to call the completion listener, which then
            // finishes this activity because playError is set.
            return false;
        }
    };

    /**
     * 缓冲状态监听：开始缓冲时显示加载，缓冲结束时隐藏
     */
    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    hideLoading();
                    break;
            }

            return false;
        }
    };

    @Override
    public void finish() {
        L.i(TAG, "finish");
        super.finish();
        // Called after super.finish so that the exit animation replaces the default one.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    protected void onResume() {
        L.i(TAG, "onResume");
        super.onResume();
        if (videoView != null) {
            // The first onResume after onCreate sees onPause false, so playback is not started
            // twice. After a pause with no error, the view seeks back to its saved position,
            // reopens and starts.
            if (!playError && onPause) {
                videoView.onResume();
                videoView.startVideo();
            }
        }
        onPause = false;
    }

    /**
     * Set by onPause and pauseImpl and cleared at the end of every onResume.
     */
    private boolean onPause = false;

    /**
     * Same steps as onPause, including clearing mOnPrepared, since the player is released there
     * too.
     */
    private void pauseImpl() {
        mOnPrepared = false;
        if (videoView != null) {
            videoView.onPause();
            videoView.updateUI();
            // updateUI runs before prepared is cleared in the view, so the view still holds the
            // old flag during that call.
            videoView.setPrepared(mOnPrepared);
            if (playError) {
                showLoading();
            }
        }
        onPause = true;
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause");
        super.onPause();

        // The view releases its player in onPause, so the prepared state is dropped here and
        // restored only by the next onPrepared.
        mOnPrepared = false;
        if (videoView != null) {
            videoView.onPause();
            videoView.updateUI();
            videoView.setPrepared(mOnPrepared);
            // After an error the loading indicator is shown again while paused.
            if (playError) {
                showLoading();
            }
        }
        onPause = true;
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy");
        super.onDestroy();

        // Listeners are detached first so that no callback reaches this activity during or after
        // the view's teardown.
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnInfoListener(null);
            videoView.onDestroy();
        }

        // Non-null only when registration was attempted in onCreate. It is nulled after
        // unregistering so a second call does nothing.
        if (mPauseReceiver != null) {
            unregisterReceiver(mPauseReceiver);
            mPauseReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A normal end clears the prepared flag locally but does not push it into the view.
        if (!playError) {
            mOnPrepared = false;
            if (loop) {
                // Restarting is posted to the UI thread and skipped when the view is gone or the
                // activity is already destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null && !ActivityUtil.isDestroyed(HybridVideoActivity.this)) {
                            videoView.setVideoPath(playUrl);
                            videoView.startVideo();
                        }
                    }
                });
            }
        } else {
            //视频播放出错后，直接关闭。
            HybridVideoActivity.this.finish();
        }
    }


    /**
     * Holds a reference to the activity and forwards only ACTION_AUDIO_BECOMING_NOISY to
     * pauseImpl. Exceptions are caught and printed so that a broadcast cannot crash the app.
     */
    private class PauseReceiver extends BroadcastReceiver {

        private HybridVideoActivity mImpl;
        private String TAG = "PauseReceiver";

        public PauseReceiver(HybridVideoActivity activity) {
            this.mImpl = activity;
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
