/*
 * A media control bar built in code as one horizontal row: a play/pause button, the current time,
 * a seek bar that takes the spare width, and the total time. It drives a MediaPlayerControl given
 * through setMediaPlayer and refreshes from it every 500 ms while it is shown and playing.
 * Dragging the seek bar pauses the refreshes, and the player seeks only when the drag ends.
 */
package drl.arch.hybrid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 一直显示在面板里的播放条: 播放/暂停、进度条和时间
 */
public class LibMediaController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final long PROGRESS_INTERVAL = 500L;
    private MediaController.MediaPlayerControl player;
    private final ImageButton pauseButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView endTime;
    /**
     * True while the user holds the seek bar; refreshes then leave the bar's position alone.
     */
    private boolean dragging;
    /**
     * show sets this and detaching clears it, and progress refreshes reschedule only while it is
     * true.
     */
    private boolean showing;

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            updateUI();
            // The loop ends once playback stops, a drag begins or the bar is detached, and show or
            // updateUI starts it again.
            if (showing && !dragging && player != null && player.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public LibMediaController(Context context) {
        this(context, null);
    }

    public LibMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        pauseButton = new ImageButton(context);
        pauseButton.setOnClickListener(this);
        currentTime = new TextView(context);
        seekBar = new SeekBar(context);
        // Progress is kept in thousandths of the duration, which gives 1000 steps whatever the
        // clip length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        endTime = new TextView(context);
        addView(pauseButton);
        addView(currentTime);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(endTime);
        updateUI();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updateUI();
    }

    /**
     * The bar stays on screen; timeout is not used. Starts the progress updates.
     */
    public void show(int timeout) {
        showing = true;
        // Clearing pending runs first keeps repeated show calls from stacking extra refresh loops.
        removeCallbacks(showProgress);
        post(showProgress);
    }

    public void updateUI() {
        boolean playing = player != null && player.isPlaying();
        pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // With no player only the button icon is set, to play; during a drag the texts and the bar
        // keep the user's choice.
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            // 1000L keeps the product in a long: 30000 ms of 120000 gives 250, and positions past
            // about 35 minutes would overflow an int. A duration of zero or less leaves the bar
            // where it is.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // A buffer percentage from 0 to 100, times 10, fits the 0 to 1000 scale.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(stringForTime(position));
        endTime.setText(stringForTime(duration));
        if (playing && showing) {
            removeCallbacks(showProgress);
            postDelayed(showProgress, PROGRESS_INTERVAL);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        // Seeking is allowed only with a player that can seek at least one way.
        seekBar.setEnabled(enabled && player != null && (player.canSeekBackward() || player.canSeekForward()));
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updateUI();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only moves made by the user change the text, showing the time the drag points at; the
        // player is not touched until the drag ends.
        if (fromUser && player != null) {
            currentTime.setText(stringForTime((int) ((long) player.getDuration() * progress / 1000L)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        dragging = true;
        removeCallbacks(showProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        dragging = false;
        if (player != null) {
            // Maps the bar back to milliseconds: progress 500 on a 90000 ms clip seeks to 45000.
            player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 1000L));
        }
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh loop so no scheduled updates run after the view is detached.
        showing = false;
        removeCallbacks(showProgress);
        super.onDetachedFromWindow();
    }

    private static String stringForTime(int timeMs) {
        // Negative times show 00:00, and minutes are not folded into hours, so 3700000 ms shows
        // 61:40; Locale.US keeps the digits ASCII.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
