/*
 * Plays bundled raw sounds for messages and call ringtones through one lazily created shared
 * instance. play maps a ringer type to a resource and a loop flag. playRingId then stops any
 * current sound, creates or reuses one AudioRawPlayer, registers this object for its callbacks and
 * starts it on a stream chosen from headset state. onCompletion plays the same resource again
 * while loop is true, and dispose clears that flag and releases the player.
 */
package com.cytetor.rtc;

import android.content.Context;
import android.media.AudioManager;

import com.cytetor.live.R;
import com.ralberen.CoreKit;
import com.ralberen.common.media.audio.AudioRawPlayer;
import com.ralberen.common.media.audio.OnPlayListener;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;

public class SoundPlayer implements Disposable, OnPlayListener {
    /**
     * NONE, or any value with no case in play, plays nothing.
     */
    public static class RingerTypeEnum {
        public static final int NONE = 0;
        public static final int MESSAGE = 1;
        public static final int SOUND_TEACHER_CALL = 3;
        public static final int SOUND_TEACHER_CALL_AI = 10;
    }
    private static SoundPlayer instance;
    private static boolean mHeadsetOn;
    private final static String TAG = "SoundPlayer";
    private AudioRawPlayer soundPool;
    private int mRingId;
    private boolean loop;

    /**
     * When true, AI-call and message sounds go to the voice-call stream even if AudioManager
     * reports no wired headset.
     */
    public final static void setHeadsetOn(boolean headsetOn) {
        mHeadsetOn = headsetOn;
    }

    public static SoundPlayer instance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing the field makes the next instance() call build a new player.
     */
    public static void destroy() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }

    public synchronized void play(int type) {
        // Example: play(SOUND_TEACHER_CALL) picks sound_teacher_call with loop true; an unmatched
        // type keeps id 0 and leaves loop at its earlier value.
        int id = 0;
        switch (type) {
            case RingerTypeEnum.MESSAGE:
                id = R.raw.msg;
                loop = false;
                break;
            case RingerTypeEnum.SOUND_TEACHER_CALL:
                id = R.raw.sound_teacher_call;
                loop = true;
                break;
            case RingerTypeEnum.SOUND_TEACHER_CALL_AI:
                id = R.raw.ai_sound_teacher_call;
                loop = true;
                break;
        }
        mRingId = id;
        if (mRingId != 0) {
            playRingId(mRingId);
        }
    }

    /**
     * Leaves loop and mRingId as they are, unlike dispose.
     */
    public void stop() {
        L.d(TAG, "stop");
        if (soundPool != null) {
            soundPool.stop();
        }
    }

    @Override
    public void dispose() {
        loop = false;
        mRingId = 0;
        if (soundPool != null) {
            soundPool.stop();
            // Detaching first means this object is no longer the player's listener, so its
            // onCompletion is not tied to the released player.
            soundPool.setOnPlayListener(null);
            soundPool.dispose();
            soundPool = null;
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onError(int what, String extra) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCompletion() {
        if (loop) {
            playRingId(mRingId);
        }
    }

    @Override
    public void onInfo(int what) {

    }

    @Override
    public void onPlaying(long left) {

    }

    private void playRingId(int resourceId) {
        initSoundPool();
        if (resourceId != 0) {
            soundPool.setDataSource(resourceId);
            AudioManager mAudioManager = (AudioManager) CoreKit.getContext().getSystemService(Context.AUDIO_SERVICE);
            boolean isHeadset = mAudioManager.isWiredHeadsetOn();
            L.i(TAG, "isWiredHeadsetOn--->" + isHeadset);
            soundPool.setOnPlayListener(this);

            // The plain teacher call always uses STREAM_MUSIC; other sounds use STREAM_VOICE_CALL
            // when either headset check is true, and STREAM_MUSIC otherwise.
            if (resourceId == R.raw.sound_teacher_call) {
                soundPool.start(AudioManager.STREAM_MUSIC);
            } else {
                if (isHeadset || mHeadsetOn) {
                    soundPool.start(AudioManager.STREAM_VOICE_CALL);
                } else {
                    soundPool.start(AudioManager.STREAM_MUSIC);
                }
            }
        } else {
            L.e(TAG, "resrouse ID--->" + resourceId);
        }

    }

    private void initSoundPool() {
        // Stopping first means a new sound replaces the current one; the player is created once
        // and reused until dispose.
        stop();
        if (soundPool == null) {
            Context context = CoreKit.getContext();
            soundPool = new AudioRawPlayer(context);
        }
    }

}
