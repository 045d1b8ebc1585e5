/*
 * Shows a full-screen, bottom-anchored popup with an avatar and a LibMediaController, and plays
 * one audio URL through ExoPlayer while acting as the controller's MediaPlayerControl. show()
 * places the window, builds a fresh player in openVideo() and calls start(). PlayerEventListener
 * moves mCurrentState from STATE_PREPARING to STATE_PREPARED on the first ready event, unlocks the
 * controls and applies any queued seek. A registered receiver pauses when audio becomes noisy.
 * Dismissing stops and releases the player, dispose() also unregisters the receiver, and
 * stopDisposable() pauses and clears the window animation, which start() later restores.
 */
package drl.arch.hybrid.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ralberen.CoreKit;
import com.ralberen.common.media.audio.ExoAudioPlayer;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;

import drl.arch.hybrid.R;
import drl.arch.hybrid.view.LibMediaController;

import java.lang.reflect.Method;

import org.prisavex.framework.disposable.UiDisposable;
import org.prisavex.framework.util.StringCompat;

public class AudioPanel extends PopupWindow implements MediaController.MediaPlayerControl, UiDisposable {
    /**
     * Preparation states held in mCurrentState; openVideo() sets PREPARING, only the listener's
     * ready handling moves it to PREPARED, and IDLE is only the initial value.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    String TAG = "AudioPanel";
    LibMediaController mMediaController;
    View mView;
    SimpleExoPlayer mMediaPlayer;
    LayoutInflater inflater;
    private String audioUrl;
    private Uri avatorUrl;
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    private int mCurrentState = STATE_IDLE;
    /**
     * 0 means stopDisposable() cleared the animation; start() checks for 0 to restore
     * R.style.AnimBottom.
     */
    int mAnimationStyle = 0;
    ImageView mSimpleDraweeView;
    Context activity;
    /**
     * Position in ms requested while no player was in a playback state; 0 means nothing is
     * pending, so a request for position 0 is never queued.
     */
    private int mSeekWhenPrepared;
    /**
     * Last session id read from the player, kept so getAudioSessionId() still answers after the
     * player is released.
     */
    private int mAudioSession;
    private PlayerEventListener mPlayerEventListener;
    private AudioPanelReceiver mAudioPanelReceiver;
    /**
     * Built once in the constructor and passed to whichever data source factory buildMediaSource
     * picks.
     */
    String userAgent;


    /**
     * Inflates the layout, sizes the window to fill the screen with a transparent background,
     * loads the circular avatar and registers the noisy-audio receiver on the given activity;
     * playback does not begin until show(). An exception from registerReceiver is caught, and the
     * panel carries on without the receiver.
     */
    public AudioPanel(Activity context, String audioUrl, Uri avatorUrl) {
        super(context);
        this.audioUrl = audioUrl;
        this.avatorUrl = avatorUrl;
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.pop_windows_audio_player, null);
        userAgent = Util.getUserAgent(CoreKit.getContext(), CoreKit.getSplashTheme());
        mMediaController = mView.findViewById(R.id.media_controller);
        mSimpleDraweeView = mView.findViewById(R.id.iv_user_photo);
        setContentView(mView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setClippingEnabled(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAnimationStyle = R.style.AnimBottom;
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // An ACTION_UP above the top edge of pop_layout dismisses the panel, and every event
        // returns true. Example: with pop_layout's top at 900 px, a release at y 400 dismisses and
        // a release at y 1000 does not.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        AudioPanel.this.dismiss();
                    }
                }
                return true;
            }
        });
        mAudioPanelReceiver = new AudioPanelReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        GlideCompat.showImageHeadCircleStroke(mSimpleDraweeView, avatorUrl);
        try {
            this.activity.registerReceiver(mAudioPanelReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Stopping the player here means every path that dismisses the panel, including player errors
     * and dispose(), also ends playback.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopPlayback();
    }

    /**
     * Releases any previous player first so only one exists, hands this panel to the controller,
     * turns on audio focus handling and sets playWhenReady so audio begins once prepared.
     * mCurrentState must be STATE_PREPARING before prepare() so the listener's first ready event
     * runs the one-time setup. Returns at once when audioUrl is null.
     */
    private void openVideo() {
        if (audioUrl == null) {
            return;
        }
        release();
        mMediaPlayer = new SimpleExoPlayer.Builder(CoreKit.getContext()).build();
        mMediaController.setMediaPlayer(this);
        mPlayerEventListener = new PlayerEventListener();
        mMediaPlayer.addListener(mPlayerEventListener);
        mMediaPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        mMediaPlayer.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(audioUrl);
        mCurrentState = STATE_PREPARING;
        mMediaPlayer.prepare(mediaSource);
    }

    /**
     * Any URL starting with http, which includes https, streams through an OkHttp data source
     * built on RetrofitCompat's client; anything else, such as a file or content URI, goes through
     * DefaultDataSourceFactory. Both feed a progressive source, which reads one media file rather
     * than an adaptive stream.
     */
    private MediaSource buildMediaSource(String url) {
        Uri uri = Uri.parse(url);
        DataSource.Factory mediaDataSourceFactory;
        if (url.startsWith("http")) {
            mediaDataSourceFactory = new OkHttpDataSourceFactory(RetrofitCompat.buildOKHttpClient(), userAgent);
        } else {
            mediaDataSourceFactory = new DefaultDataSourceFactory(CoreKit.getContext(), userAgent);
        }
        return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
    }

    /**
     * Nulling the player makes isInPlaybackState() false, so the control methods fall back to
     * their defaults; unlike release() it does not remove mPlayerEventListener.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The listener is removed before stop(true) resets the player, so no state events from the old
     * player reach the panel once a new one is built.
     */
    private void release() {
        if (mMediaPlayer != null) {
            if (mPlayerEventListener != null) {
                mMediaPlayer.removeListener(mPlayerEventListener);
            }
            mPlayerEventListener = null;
            mMediaPlayer.stop(true);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns the system navigation_bar_height dimension only when hasNavBar() is true and the
     * device also reports both a permanent menu key and a back key; every other case gives 0,
     * which show() uses as the bottom offset.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavBar(context)) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            boolean hasMenuKey = vc.hasPermanentMenuKey();
            boolean hasBackkey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (hasMenuKey && hasBackkey) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return resources.getDimensionPixelSize(resourceId);
                }
            }
        }
        return 0;
    }

    /**
     * Starts from the framework's config_showNavigationBar and applies the property override; when
     * that resource is missing, a nav bar is assumed whenever there is no permanent menu key.
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String navOverride = getNavBarOverride();
            // 判断window下的"qemu.hw.mainkeys"参数 ，如果没有则按照原先的参数hasNav 列表APP底部有导航栏 为true 没有导航栏 为false
            if ("1".equals(navOverride)) {
                hasNav = false;
            } else if ("0".equals(navOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reaches the hidden android.os.SystemProperties.get through reflection; below KitKat, or if
     * the lookup or call throws, null is returned, which hasNavBar() treats as no override.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }


    /**
     * Anchors at top_anchor_point when the parent contains it, else at the parent, lifted by the
     * navigation bar height; each call then builds a new player and calls start().
     */
    public void show(View parent) {
        View view = parent.findViewById(R.id.top_anchor_point);
        if (view != null) {
            showAtLocation(view, Gravity.BOTTOM, 0, getNavigationBarHeight(mView.getContext()));
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, getNavigationBarHeight(mView.getContext()));
        }

        openVideo();
        start();
    }

    /**
     * Resumes an existing player and restarts from 0 if it had ended; with no player or an idle
     * one only the animation branch can run. That branch runs only after stopDisposable() set
     * mAnimationStyle to 0, and update() applies the restored style to the showing window.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.setPlayWhenReady(true);
            if (mMediaPlayer.getPlaybackState() == Player.STATE_ENDED) {
                mMediaPlayer.seekTo(0);
            }
            if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
        if (mAnimationStyle == 0) {
            mAnimationStyle = R.style.AnimBottom;
            setAnimationStyle(R.style.AnimBottom);
            update();
        }

    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.setPlayWhenReady(false);
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setPlayWhenReady(false);
                }
            }
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.setPlayWhenReady(false);
            }
        }
        if (mMediaController != null) {
            mMediaController.updateUI();
        }
    }

    /**
     * Builds a new player instead of resuming the old one, so playback starts at 0 unless a seek
     * is queued in mSeekWhenPrepared.
     */
    public void resume() {
        openVideo();
    }

    /**
     * -1 tells the controller the duration is unknown while no player is in a playback state;
     * getCurrentPosition gives 0 in the same case.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks now when possible, otherwise queues the position for the first ready event. Example:
     * seekTo(5000) during preparation stores 5000; on READY the listener calls seekTo(5000) again,
     * which now seeks and resets the queue to 0.
     */
    @Override
    public void seekTo(int i) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(i);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = i;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getBufferedPosition();
        }
        return 0;
    }

    /**
     * * State
     */
    private boolean isInPlaybackState() {
        // Guard for every MediaPlayerControl method: a player counts once it exists and has left
        // STATE_IDLE, that is while buffering, ready or ended.
        return (mMediaPlayer != null && mMediaPlayer.getPlaybackState() != Player.STATE_IDLE);
    }

    /**
     * All three capability flags start false and are set true together on a ready event; nothing
     * here sets them back.
     */
    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;

    }

    /**
     * Refreshes the cached id while a player exists; otherwise the last cached value is returned,
     * or 0 if no player was ever built.
     */
    @Override
    public int getAudioSessionId() {
        if (mMediaPlayer != null) {
            mAudioSession = mMediaPlayer.getAudioSessionId();
        }
        return mAudioSession;
    }


    /**
     * Registered only for ACTION_AUDIO_BECOMING_NOISY, so audio pauses when output is about to
     * move to the speaker, as on unplugging headphones. Exceptions from pause() are caught and
     * printed inside onReceive.
     */
    private class AudioPanelReceiver extends BroadcastReceiver {
        private AudioPanel mImpl;
        private String TAG = "AudioPanelReceiver";

        public AudioPanelReceiver(AudioPanel mImpl) {
            this.mImpl = mImpl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unregisters the receiver, ignoring the exception when it is not registered, then dismisses a
     * showing panel, which also stops playback. Separate try blocks let the second step run even
     * if the first throws.
     */
    @Override
    public void dispose() {
        try {
            activity.unregisterReceiver(mAudioPanelReceiver);
            mAudioPanelReceiver = null;
        } catch (Exception e) {

        }

        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses without releasing the player and clears the window animation with style 0; a later
     * start() restores R.style.AnimBottom.
     */
    @Override
    public void stopDisposable() {
        pause();
        if (mMediaController != null) {
            mMediaController.updateUI();
        }
        mAnimationStyle = 0;
        setAnimationStyle(0);
        update();
    }


    /**
     * Created fresh for each player in openVideo() and removed in release(); it turns ExoPlayer
     * callbacks into panel and controller state.
     */
    private class PlayerEventListener implements Player.EventListener {
        boolean state_buffering = false;

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));
            if (playbackSuppressionReason == 0) {
            } else if (playbackSuppressionReason == 1) {
                pause();
                if (mMediaController != null) {
                    mMediaController.show(0);
                    mMediaController.updateUI();
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            L.i(TAG, org.prisavex.framework.util.StringCompat.string("PlayerEventListener->onPlayerStateChanged->=",
                    "playWhenReady=", playWhenReady, ",playbackState=", playbackState, " ", ExoAudioPlayer.getPlayerState
                            (playbackState)));
            if (playbackState == Player.STATE_ENDED) {
                state_buffering = false;
                if (mMediaController != null) {
                    mMediaController.updateUI();
                }
            } else if (playbackState == Player.STATE_READY) {
                state_buffering = false;
                mCanPause = mCanSeekBack = mCanSeekForward = true;
                if (mCurrentState == STATE_PREPARING) {
                    mCurrentState = STATE_PREPARED;
                    if (mMediaController != null) {
                        mMediaController.setEnabled(true);
                    }
                    int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
                    if (seekToPosition != 0) {
                        seekTo(seekToPosition);
                    }
                    if (mMediaController != null) {
                        mMediaController.show(0);
                    }
                } else if (playWhenReady && mCurrentState == STATE_PREPARED) {
                    if (mMediaController != null) {
                        mMediaController.show(0);
                    }
                }
                if (mMediaController != null) {
                    mMediaController.show(0);
                    mMediaController.updateUI();
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                state_buffering = true;
            }
        }


        @Override
        public void onPlayerError(ExoPlaybackException error) {
            L.i(TAG, org.prisavex.framework.util.StringCompat.string("onPlayerError->", audioUrl));
            L.i(TAG, StringCompat.exceptionString(error));
            Toast.makeText(activity, R.string.player_error_v2, Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            L.i(TAG, "onTracksChanged");

        }
    }

}
