/*
 * Runs an on-screen control bar for an ExoPlayer `Player` inside an `Activity`: a play/pause
 * button, a seek bar, elapsed and total time labels and a loading indicator. `create` must run
 * first, because it looks up the views and attaches the listeners that every later call relies on.
 * While media plays, a `Handler` loop rereads the player position every 150 ms and pushes it into
 * the seek bar and labels. Taps and seek-bar drags are reported to an `OnHideListener` so the
 * bar's auto-hide timer restarts or pauses. The play button does nothing but show a toast until
 * `setPrepared(true)` has been called.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;

import drl.arch.hybrid.R;

public class AiExoController implements PlayController {

    /**
     * Message code for the self-reposting progress refresh; removing messages with this code is
     * the only way the refresh loop stops.
     */
    private static final int UPDATE_PROGRESS = 1;
    private Activity mActivity;
    private View mView;
    private SeekBar seekbarProgress;
    private ImageView btnController;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;
    private View layout_progress;

    private Player player;
    /**
     * Set from outside through `setPrepared`; while it is false the play button only shows a toast
     * and never touches the player.
     */
    private boolean prepared;
    /**
     * Starts at 0 and becomes 1 the first time playback is started by the button or seen playing
     * in `updateUI`; it never goes back to 0. Releasing the seek bar restarts polling only when it
     * is nonzero.
     */
    private int state = 0;
    private boolean isVerticalScreen = true;
    private ScreenListener screenListener;
    /**
     * Loaded in `create` and swapped onto the play button by its click handler; `updateUI` sets
     * the same images by resource id instead.
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private OnHideListener onHideListener;

    /**
     * Each `UPDATE_PROGRESS` message copies position and duration (milliseconds) into the seek
     * bar's max and progress and into both labels, then posts itself again 150 ms later.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_PROGRESS) {
                if (player != null) {
                    long pos = (int) player.getCurrentPosition();
                    long duration = (int) player.getDuration();
                    seekbarProgress.setMax((int) duration);
                    seekbarProgress.setProgress((int) pos);
                    updateTextViewFormat(tvCurrentProgress, (int) pos);
                    updateTextViewFormat(tvTotalProgress, (int) duration);
                }
                // Reposts even when `player` is null, so the loop keeps ticking until some caller
                // removes the message.
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 150);
            }
        }
    };

    /**
     * `initListener` dereferences the button and seek bar that `initView` found, so a layout
     * without those ids fails here.
     */
    @Override
    public void create(Activity activity) {
        mActivity = activity;
        initView();
        initListener();
        playDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_play_ai_style);
        pauseDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_pause_ai_style);
    }

    private void initView() {
        mView = mActivity.findViewById(R.id.lly_controller);
        seekbarProgress = (SeekBar) mActivity.findViewById(R.id.seekbar_progress);
        btnController = (ImageView) mActivity.findViewById(R.id.btn_controller);
        tvCurrentProgress = (TextView) mActivity.findViewById(R.id.tv_currentProgress);
        tvTotalProgress = (TextView) mActivity.findViewById(R.id.tv_totalProgress);
        layout_progress = mActivity.findViewById(R.id.layout_progress);
    }


    @Override
    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showButtonScreen() {

    }

    @Override
    public void hideButtonScreen() {

    }

    @Override
    public void showLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides and disables the play button together, so a disabled button is never left visible.
     */
    @Override
    public void setEnable(boolean flag) {
        if (btnController != null) {
            if (flag) {
                btnController.setVisibility(View.VISIBLE);
            } else {
                btnController.setVisibility(View.GONE);
            }
            btnController.setEnabled(flag);
        }
    }

    @Override
    public void setSeekBarEnable(boolean flag) {
        if (seekbarProgress != null) {
            seekbarProgress.setEnabled(flag);
        }
    }

    /**
     * Notifies `screenListener` right after the orientation request, before the resulting
     * configuration change reaches `onConfigurationChanged`.
     */
    public void setScreenLandscape() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (screenListener != null) {
            screenListener.onScreen();
        }
    }

    public void setScreenPortait() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (screenListener != null) {
            screenListener.onScreen();
        }
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Syncs the button icon to whether the player is actually playing. It removes any pending
     * refresh before sending a new one, so only one 150 ms chain runs at a time.
     */
    @Override
    public void updateUI() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            btnController.setImageResource(R.drawable.btn_pause_ai_style);
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            if (state == 0) {
                state = 1;
            }
        } else {
            btnController.setImageResource(R.drawable.btn_play_ai_style);
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
    }

    @Override
    public boolean enableAutoHide() {
        return true;
    }

    /**
     * Stops the progress loop; it restarts only through `updateUI`, a play tap, or releasing the
     * seek bar after playback has started.
     */
    public void onPause() {
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    public void onResume() {
    }

    private void initListener() {
        btnController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepared) {
                    if (player.isPlaying()) {
                        btnController.setImageDrawable(playDrawable);
                        player.setPlayWhenReady(false);
                        mHandler.removeMessages(UPDATE_PROGRESS);
                        hideLoading();
                    } else {
                        btnController.setImageDrawable(pauseDrawable);
                        // Once playback has ended, pressing play rewinds to 0 so it restarts from
                        // the beginning instead of staying at the end.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(true);
                        // Clears any pending refresh first so repeated taps never stack several
                        // refresh chains.
                        mHandler.removeMessages(UPDATE_PROGRESS);
                        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                        if (state == 0) {
                            state = 1;
                        }
                    }
                } else {
                    Toast.makeText(mActivity, R.string.lib_video_load_tips_no_click, Toast.LENGTH_LONG).show();
                }
                // Runs after every tap, even when not yet prepared, so any touch on the button
                // keeps the bar visible longer.
                if (onHideListener != null) {
                    onHideListener.resetHideTimer();
                }
            }
        });

        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling restarts only if playback has started at least once; before that the
                // seek just moves the position.
                if (state != 0) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
                // Progress is in milliseconds because the refresh loop set the bar's max to the
                // player duration.
                player.seekTo(seekBar.getProgress());
                if (onHideListener != null) {
                    onHideListener.resetHideTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop while the thumb is dragged so it cannot pull the thumb
                // back under the finger. Cancelling the hide timer keeps the bar on screen for the
                // whole drag.
                mHandler.removeMessages(UPDATE_PROGRESS);
                if (onHideListener != null) {
                    onHideListener.cancelHideTimer();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires both for drags and for the refresh loop's `setProgress`, so the elapsed
                // label follows the thumb live.
                updateTextViewFormat(tvCurrentProgress, progress);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isVerticalScreen = true;
        } else {
            isVerticalScreen = false;
        }
    }

    @Override
    public void setVerticalScreen(boolean isVertical) {
        isVerticalScreen = isVertical;
    }

    /**
     * Drops the sub-second part and shows hours only when nonzero. For example, 3725000 ms is 3725
     * s, giving hh=1, mm=125/60=2, ss=5 and "01:02:05", while 125000 ms gives "02:05".
     */
    private void updateTextViewFormat(TextView view, int millisecond) {
        int second = millisecond / 1000;
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String str = null;
        if (hh != 0) {
            str = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            str = String.format("%02d:%02d", mm, ss);
        }
        view.setText(str);
    }

    /**
     * Stops polling and pins both labels and the seek bar to the full duration, so the finished
     * state shows the end time.
     */
    @Override
    public void updateEnd() {
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        final long duration = player.getDuration();
        updateTextViewFormat(tvCurrentProgress, (int) duration);
        updateTextViewFormat(tvTotalProgress, (int) duration);
        if (seekbarProgress != null) {
            seekbarProgress.setProgress((int) duration);
        }
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public boolean isPrepared() {
        return this.prepared;
    }

    @Override
    public boolean isShow() {
        // False when the controller view was not found in the layout, as well as when it is
        // hidden.
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setScreenListener(ScreenListener listener) {
        screenListener = listener;
    }

    @Override
    public void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

}
