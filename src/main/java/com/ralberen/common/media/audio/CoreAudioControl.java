/*
 * Keeps one process-wide controller that owns at most one player at a time and relays that
 * player's callbacks, as its OnPlayListener, to the listener given with the current audio.
 * startPlayAudio tears down any earlier player before it builds a new one, so callbacks from an
 * old player never reach the new listener. release clears the player, audio, listener and state
 * together. The state field is the controller's own record, moved both by its calls and by player
 * callbacks, and pauseAudio, pasueStart and the is-queries read it instead of asking the player.
 * Instances come from getInstance and end through dstroyInstance, which releases before it drops
 * the singleton.
 */
package com.ralberen.common.media.audio;

import android.content.Context;
import android.media.AudioManager;

import com.ralberen.common.media.entity.AudioEntity;
import com.ralberen.kernel.util.L;

/**
 * 全局唯一的音频播放控制: 一次播放一条 AudioEntity，把播放器的回调转给 AudioControlListener
 */
public class CoreAudioControl implements OnPlayListener {
    private static final String TAG = "CoreAudioControl";
    private static CoreAudioControl instance;

    private final Context context;
    private AudioPlayerFace player;
    private AudioEntity playingAudio;
    private AudioControlListener listener;
    private int state = AudioControllerState.stop;

    private CoreAudioControl(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the context the caller passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the context matters
     * only on the first call and later calls ignore it.
     */
    public static synchronized CoreAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new CoreAudioControl(context);
        }
        return instance;
    }

    public static synchronized void dstroyInstance() {
        if (instance != null) {
            instance.dstroy();
            instance = null;
        }
    }

    /**
     * Stops what plays now (its listener is not told) and plays audio.
     */
    public void startPlayAudio(AudioEntity audio, AudioControlListener audioControlListener) {
        L.i(TAG, "startPlayAudio->", audio.getPath());
        if (player != null) {
            // The listener is detached before destroy so that no late callback from the old player
            // reaches this controller and is passed on to the new listener; the old listener gets
            // no onEndPlay.
            player.setOnPlayListener(null);
            player.destroy();
        }
        player = new ExoAudioPlayer(context);
        playingAudio = audio;
        listener = audioControlListener;
        // The state stays ready until the player reports onPrepared, which moves it to playing;
        // isPlayingAudio counts both states as playing.
        state = AudioControllerState.ready;
        player.setDataSource(audio.getPath());
        // The controller is attached before start so that callbacks caused by starting are
        // received.
        player.setOnPlayListener(this);
        player.start(AudioManager.STREAM_MUSIC);
        if (listener != null) {
            listener.onAudioControllerReady(audio);
        }
    }

    /**
     * notify: whether the listener hears onEndPlay.
     */
    public void stopAudio(boolean notify) {
        // The listener and audio are copied first because release clears both, and onEndPlay must
        // still name the audio that was playing.
        AudioControlListener l = listener;
        AudioEntity audio = playingAudio;
        release();
        if (notify && l != null && audio != null) {
            l.onEndPlay(audio);
        }
    }

    public void pauseAudio() {
        // Pauses only from ready or playing; a paused or stopped controller is left as it is.
        if (player != null && isPlayingAudio()) {
            player.pause();
            state = AudioControllerState.pause;
        }
    }

    public void pasueStart() {
        // Resumes only from the pause state, whether pauseAudio or the player's own onPause set
        // it.
        if (player != null && state == AudioControllerState.pause) {
            player.pasueStart();
            state = AudioControllerState.playing;
        }
    }

    public boolean isPlayingAudio() {
        return player != null && (state == AudioControllerState.ready || state == AudioControllerState.playing);
    }

    public boolean isPuaseAudio() {
        return player != null && state == AudioControllerState.pause;
    }

    public AudioEntity getPlayingAudio() {
        return playingAudio;
    }

    /**
     * Returns 0 when there is no player, as getCurrentPosition does below.
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public boolean isRunMsec() {
        return player != null && player.isRunMsec();
    }

    public boolean isAudioFocus() {
        return player != null && player.isAudioFocus();
    }

    public void dstroy() {
        release();
    }

    /**
     * Shared by stopAudio and dstroy; afterwards every query returns false or 0 and
     * getPlayingAudio returns null.
     */
    private void release() {
        if (player != null) {
            player.setOnPlayListener(null);
            player.destroy();
            player = null;
        }
        playingAudio = null;
        listener = null;
        state = AudioControllerState.stop;
    }

    @Override
    public void onPrepared() {
        state = AudioControllerState.playing;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion() {
        // Completion sets the state to stop but keeps the player, audio and listener, so
        // isPlayingAudio returns false while getPlayingAudio still returns the finished audio.
        AudioControlListener l = listener;
        state = AudioControllerState.stop;
        if (l != null) {
            l.onEndPlay(playingAudio);
        }
    }

    @Override
    public void onInterrupt() {
        // An interruption reaches the listener as an end of play, through onEndPlay.
        onCompletion();
    }

    @Override
    public void onError(int what, String msg) {
        AudioControlListener l = listener;
        state = AudioControllerState.stop;
        if (l != null) {
            l.onErrorPlay(playingAudio, msg);
        }
    }

    @Override
    public void onInfo(int what) {
        if (listener != null) {
            listener.onInfoPlay(what);
        }
    }

    @Override
    public void onPlaying(long currentTimeMsec) {
        if (listener != null) {
            // Each progress tick also reads the duration from the player through getDuration.
            listener.updatePlayingProgress(playingAudio, getDuration(), currentTimeMsec);
        }
    }

    @Override
    public void onPause() {
        // Keeps the state in step when the player pauses on its own, so that pasueStart can resume
        // it.
        state = AudioControllerState.pause;
        if (listener != null) {
            listener.onPause();
        }
    }
}
