/*
 * Plays one raw resource, chosen by id, through a fresh MediaPlayer on each start, under audio
 * focus, and reports to an OnPlayListener. start records the stream type. startPlay then releases
 * any earlier player through endPlay and asks AudioFocusHelper for focus. Only after that does
 * startInner build, route, load and start the player. Completion, errors and stop all end in
 * endPlay, which releases the player. mPlayOnAudioFocus is shared with the inner helper and
 * decides whether focus is abandoned.
 */
package com.ralberen.common.media.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class AudioRawPlayer implements Disposable {
    public final static String TAG = "AudioRawPlayer";

    private Context mContext;
    private AudioManager audioManager;
    private OnPlayListener mListener;
    private MediaPlayer mPlayer;
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * True after a granted request, a regained focus or a transient loss while playing; false
     * after a refused request or a permanent loss. While true, pause, stop and endPlay keep focus
     * instead of abandoning it.
     */
    private boolean mPlayOnAudioFocus = false;// 获得焦点
    /**
     * Raw resource id; 0 means no source, which startInner reports as error 1.
     */
    private int mAudioFile;
    /**
     * Used for both the MediaPlayer stream and the focus request. STREAM_MUSIC routes sound to the
     * speaker, and any other type routes it to the earpiece.
     */
    private int audioStreamType = AudioManager.STREAM_VOICE_CALL;


    public AudioRawPlayer(Context context){
        this(context,0, null);
    }

    public AudioRawPlayer(Context context,int audioFile,OnPlayListener listener){
        mAudioFocusHelper = new AudioFocusHelper(this);
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mAudioFile = audioFile;
        this.mListener = listener;
    }

    @Override
    public void dispose() {
        mListener = null;
        mContext = null;
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Focus is abandoned here without condition, unlike pause and stop, which keep it while
        // mPlayOnAudioFocus is true.
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonAudioFocus();
            mAudioFocusHelper.dispose();
            mAudioFocusHelper = null;
        }
    }

    /**
     * setDataSource
     *
     * @param audioFile
     */
    public final void setDataSource(int audioFile) {
        // Only the id changes: a sound already playing keeps going, and the new id takes effect at
        // the next start.
        if (audioFile != mAudioFile) {
            this.mAudioFile = audioFile;
        }
    }

    /**
     * setOnPlayListener
     *
     */
    public final void setOnPlayListener(OnPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * start
     *
     * @param streamType
     */
    public final void start(int streamType) {
        audioStreamType = streamType;
        startPlay();
    }

    /**
     * setVolume
     * @param volume
     */
    public void setVolume(float volume){
        if(null != mPlayer){
            mPlayer.setVolume(volume,volume);
        }
    }
    /**
     * 暂停
     */
    public void pause() {
        if (!mPlayOnAudioFocus) {
            mAudioFocusHelper.abandonAudioFocus();
        }
        onPause();
    }

    /**
     * 暂停
     */
    protected void onPause(){
        // Exceptions from a player in the wrong state are swallowed, so pause never throws.
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }catch (Exception e){}
    }
    /**
     * stop
     */
    public final void stop() {
        if (!mPlayOnAudioFocus) {
            mAudioFocusHelper.abandonAudioFocus();
        }
        // onInterrupt is reported only when a player existed, so stop with nothing playing is
        // silent.
        if (mPlayer != null) {
            endPlay();
            if (mListener != null)
                mListener.onInterrupt();
        }
    }

    /**
     * isPlaying
     *
     * @return
     */
    public final boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * 总时间
     *
     * @return
     */
    public final long getDuration() {
        // Both getters return 0 when there is no player, that is, before the first start or after
        // playback ended, since endPlay nulls mPlayer.
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * 当前播放时间
     *
     * @return
     */
    public final long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * seekTo
     *
     * @param msec
     */
    public final void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    /**
     * startPlay
     */
    private void startPlay() {
        L.d(TAG, "start() called");
        // 停止之前的播放
        endPlay();
        if (mAudioFocusHelper.requestAudioFocus()) {
            startInner();
        }
    }

    /**
     * endPlay
     */
    private void endPlay() {
        if (!mPlayOnAudioFocus) {
            mAudioFocusHelper.abandonAudioFocus();
        }
        if (mPlayer != null) {
            // stop may throw in some states, such as error; that is ignored so release still runs
            // and mPlayer is cleared.
            try {
                mPlayer.stop();
            } catch (Exception e) {}
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * start inner
     */
    private void startInner() {
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(false);
        mPlayer.setAudioStreamType(audioStreamType);
        // Routing is global on the AudioManager: STREAM_MUSIC turns the speakerphone on, and other
        // streams, such as the default STREAM_VOICE_CALL, turn it off.
        if (audioStreamType == AudioManager.STREAM_MUSIC) {
            // 扬声器
            audioManager.setSpeakerphoneOn(true);
        } else {
            // 听筒
            audioManager.setSpeakerphoneOn(false);
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer media) {
                L.d(TAG, "player:onPrepared");
                if (media != null) {
                    media.start();
                }
                if (mListener != null) {
                    mListener.onPrepared();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer media) {
                L.d(TAG, "player:onCompletion");
                // The player is released on completion, so isPlaying and getCurrentPosition fall
                // back to false and 0.
                endPlay();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer media, int what, int extra) {
                L.e(TAG, "player:onOnError");
                endPlay();
                if (mListener != null) {
                    String msg = String.format("OnErrorListener what:%d extra:%d", what, extra);
                    mListener.onError(what, msg);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        try {
            if(mAudioFile != 0){
                // openRawResourceFd gives the resource's offset and length inside the package
                // file, so all three values are passed to setDataSource.
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mAudioFile);
                mPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                mPlayer.prepare();
                mPlayer.start();
                L.d(TAG, "player:start ok---->"+mAudioFile);
            }else {
                if (mListener != null) {
                    mListener.onError(1, "no datasource");
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown resource id, releases the player and reports code 1
            // with the exception text.
            e.printStackTrace();
            L.e(TAG, "player:onOnError Exception\n" + e.toString());
            endPlay();
            if (mListener != null) {
                mListener.onError(1, "Exception\n" + e.toString());
            }
        }

    }

    /**
     * <p>AudioFocusHelper</p>
     * <p>音频焦点管理Audio Focus Management</p>
     */
    private final class AudioFocusHelper implements Disposable, AudioManager.OnAudioFocusChangeListener {

        private AudioManager am = null;
        private AudioRawPlayer player = null;

        public AudioFocusHelper(AudioRawPlayer player) {
            this.player = player;
            this.am = (AudioManager) CoreKit.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * 请求焦点
         *
         * @return
         */
        private boolean requestAudioFocus() {
            //请求音频焦点
            int result = am.requestAudioFocus(this, audioStreamType, AudioManager.AUDIOFOCUS_GAIN);
            // The result is written to the outer player's mPlayOnAudioFocus, so the grant also
            // decides whether later stops abandon focus.
            mPlayOnAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            return mPlayOnAudioFocus;
        }

        /**
         * 释放焦点
         */
        private void abandonAudioFocus() {
            if (am != null) {
                am.abandonAudioFocus(this);
            }
        }

        @Override
        public void dispose() {
            am = null;
            player = null;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i(TAG, StringCompat.string("onAudioFocusChange-->", focusChange));
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    // 重新获得焦点,恢复音量
                    if ((!mPlayOnAudioFocus || isPlaying()) && isPlaying()) {
                        setVolume(AudioPlayerFace.MEDIA_VOLUME_DEFAULT);
                    }
                    mPlayOnAudioFocus = true;
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    // 永久丢失音频焦点,如被其他播放器抢走了焦点
                    // 停止播放
                    if (am != null) {
                        am.abandonAudioFocus(this);
                    }
                    mPlayOnAudioFocus = false;
                    if (player != null) {
                        // This is the outer player's stop, which releases the player and calls
                        // onInterrupt.
                        stop();
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    // 短暂性丢失焦点
                    if (isPlaying()) {
                        // Marking focus as held before player.stop keeps stop and endPlay from
                        // abandoning it. The player itself is released, not paused.
                        mPlayOnAudioFocus = true;
                        if (player != null) {
                            player.stop();
                        }
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    // 短暂性丢失焦点并作降音处理
                    setVolume(AudioPlayerFace.MEDIA_VOLUME_DUCK); // 设置相对音量为20%
                    break;
                }
            }
        }

    }
}
