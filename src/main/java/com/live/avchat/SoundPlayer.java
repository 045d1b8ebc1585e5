/*
 * Maps an integer sound type to a raw audio resource and plays it through one shared
 * AudioRawPlayer held by a lazily created, process-wide instance. play chooses the resource and a
 * loop flag and stores both in fields, then hands off to playRingId. playRingId stops any current
 * sound, reuses or creates the player, and registers a completion listener that replays mRingId
 * while loop is true. The headset state comes from both the AudioManager wired-headset check and a
 * static flag set through setHeadsetOn, and it decides the argument passed to start. dispose
 * clears loop and the resource id before stopping, so a later completion callback does not restart
 * playback.
 */
package com.live.avchat;

import android.content.Context;
import android.media.AudioManager;

import com.ralberen.CoreKit;
import org.prisavex.framework.disposable.Disposable;
import com.ralberen.kernel.util.L;
import com.ralberen.common.media.audio.AudioRawPlayer;
import com.ralberen.common.media.audio.OnPlayListener;
import com.live.anim.NumCompat;
import com.quavovo.live.R;

public class SoundPlayer implements Disposable {

    private static final String TAG = "SoundPlayer";

    /**
     * Integer codes accepted by play; NONE and any value not listed here leave the resource id at
     * 0, so nothing is played.
     */
    public static class RingerTypeEnum {
        public static final int NONE = 0;
        public static final int MESSAGE = 1;
        public static final int SOUND_DRAW_OPEN = 2;
        public static final int SOUND_TEACHER_CALL = 3;//老师点名了
        public static final int ADD_SCORE = 4;
        public static final int PICK_ONE_VS_RESULT = 5;//猜拳，获得对战结果
        public static final int SOUND_PICK_ONE = 6;//猜拳，开始打开面板
        public static final int SOUND_PICK_ONE_01 = 7;//猜拳，开始提交结果
        public static final int DICE_SEZHI_RESULT = 8;//骰子结果
        public static final int PICK_VS_DRAW = 9;//猜拳对战结果，平局
        public static final int PICK_VS_SUCC = 10;//猜拳对战结果，成功
        public static final int PICK_VS_FAIL = 11;//猜拳对战结果，失败
        public static final int SOUND_DICE_ADD_SCORE = 12;//骰子，单人，上报成绩
        public static final int SOUND_DICE_VS_SIZE = 13;//骰子，多人，博大小
        public static final int TEACHER_SCORING = 14;//老师对学生点赞时播放的
        public static final int big_star_to_little_star = 15;//大星星变小星星
    }

    /**
     * Static headset flag set from outside, ORed with the AudioManager wired-headset check in
     * playRingId.
     */
    private static boolean mHeadsetOn;

    public static final void setHeadsetOn(boolean headset) {
        mHeadsetOn = headset;
    }

    private static SoundPlayer instance = null;

    /**
     * Double-checked locking creates the single instance on the first call; later calls return the
     * same object.
     */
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

    private boolean isRingModeRegister = false;
    private int soundId;
    /**
     * Created on demand by initSoundPool and set to null by dispose; the next play call creates a
     * new one.
     */
    private AudioRawPlayer soundPool;
    private int ringMode = -1;
    /**
     * The context comes from CoreKit when the instance is constructed; the AudioManager is used
     * only for the wired-headset check.
     */
    private Context context = CoreKit.getContext();
    AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Resource id of the current sound; the completion listener reads it when replaying a looping
     * sound.
     */
    private int mRingId;
    /**
     * Only SOUND_TEACHER_CALL sets this to true; every other type that plays a sound sets it to
     * false.
     */
    private boolean loop;//是否循环
    private int ringerTypeEnum;

    /**
     * Synchronized so two callers cannot interleave the resource choice, the loop flag and the
     * start of playback.
     */
    public synchronized void play(int type) {
        ringerTypeEnum = type;
        int resId = 0;
        switch (type) {
            case RingerTypeEnum.NONE:
                break;
            case RingerTypeEnum.MESSAGE:
                resId = R.raw.msg;
                loop = false;
                break;
            case RingerTypeEnum.SOUND_DRAW_OPEN:
                resId = R.raw.sound_draw_open;
                loop = false;
                break;
            case RingerTypeEnum.SOUND_TEACHER_CALL:
                resId = R.raw.sound_teacher_call;
                // Looping makes the roll-call sound repeat until dispose clears the flag or
                // another type sets loop to false.
                loop=true;
                break;
            case RingerTypeEnum.ADD_SCORE:
                resId = R.raw.sound_add_socre;
                loop=false;
                break;
            case RingerTypeEnum.PICK_ONE_VS_RESULT:
                resId = R.raw.vs_shitou_result;
                loop=false;
                break;
            case RingerTypeEnum.SOUND_PICK_ONE:
                resId = R.raw.sound_pick_one;
                loop=false;
                break;
            case RingerTypeEnum.SOUND_PICK_ONE_01:
                resId = R.raw.sound_pick_one_01;
                loop=false;
                break;
            case RingerTypeEnum.DICE_SEZHI_RESULT:
                resId = R.raw.sound_saizhi_result;
                loop=false;
                break;
            case RingerTypeEnum.PICK_VS_DRAW:
                resId = R.raw.vs_shitou_result_draw;
                loop=false;
                break;
            case RingerTypeEnum.PICK_VS_SUCC:
                resId = R.raw.vs_shitou_result_succ;
                loop=false;
                break;
            case RingerTypeEnum.PICK_VS_FAIL:
                resId = R.raw.vs_shitou_result_fail;
                loop=false;
                break;
            case RingerTypeEnum.SOUND_DICE_ADD_SCORE:
                resId = R.raw.sound_dice_add_score;
                loop=false;
                break;
            case RingerTypeEnum.SOUND_DICE_VS_SIZE:
                resId = R.raw.sound_dice_vs_size;
                loop=false;
                break;
            case RingerTypeEnum.TEACHER_SCORING:
                int teacher_scoring = R.raw.sound_teacher_scoring;
                int[] sound_load_teacher_scoring={R.raw.amazing,R.raw.excellent,
                        R.raw.good,R.raw.great,R.raw.unbelievable};
                // Picks one of the five praise clips at random, passing bounds 0 and 4 for this
                // five-entry array.
                resId=sound_load_teacher_scoring[NumCompat.numDice(0,sound_load_teacher_scoring.length-1)];
                loop=false;
                break;
            case RingerTypeEnum.big_star_to_little_star:
                resId = R.raw.sound_big_star_to_little_star;
                loop=false;
                break;
            default:
        }
        // Stored before playing so the completion listener replays this same resource.
        mRingId = resId;
        if(mRingId!=0)
            playRingId(mRingId);
    }

    /**
     * Stops playback but leaves loop and mRingId as they are; initSoundPool also calls this before
     * every new sound.
     */
    public void stop() {
        L.d(TAG, "stop");
        if (soundPool != null) {
            soundPool.stop();
        }
    }

    /**
     * Clears loop first so a completion callback that arrives during or after the stop does not
     * call playRingId again.
     */
    public void dispose() {
        loop=false;
        mRingId=0;
        if (soundPool != null) {
            soundPool.stop();
            soundPool = null;
        }
    }

    /**
     * Stops the previous sound before loading the new one, so a new play call always replaces the
     * current sound instead of mixing with it.
     */
    private void playRingId(int id) {
        initSoundPool();
        if (id != 0) {
            soundPool.setDataSource(id);
            boolean isHeadsetOn=localAudioManager.isWiredHeadsetOn();
            L.i(TAG,"isWiredHeadsetOn--->"+isHeadsetOn);
            soundPool.setOnPlayListener(new OnPlayListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onPlaying(long currentPosition) {
                }

                @Override
                public void onInterrupt() {
                }

                @Override
                public void onError(int what, String msg) {
                }

                @Override
                public void onInfo(int what) {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onCompletion() {
                    // Replays by calling playRingId again, which registers a new listener each
                    // round and reads mRingId at completion time.
                    if(loop)
                        playRingId(mRingId);
                }
            });
            // The roll-call sound always starts with 3; other sounds use 0 when either headset
            // check is true, otherwise 3.
            if (id == R.raw.sound_teacher_call) {
                soundPool.start(3);
            } else {
                if(isHeadsetOn||mHeadsetOn)
                    soundPool.start(0);
                else
                    soundPool.start(3);
            }

        }else {
            L.e(TAG,"resrouse ID--->"+id);
        }
    }

    /**
     * Called at the start of every playRingId; the player is reused while it exists and is created
     * only when it is null.
     */
    private void initSoundPool() {
        stop();
        if (soundPool == null)
            soundPool = new AudioRawPlayer(context);
    }

}
