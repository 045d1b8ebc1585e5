/*
 * Plays one audio source (an android.resource URI, an http address or a file path) through a
 * single MediaPlayer on a chosen stream, and reports progress and state to one OnPlayListener.
 * start(streamType) stores the stream and asks AudioFocusHelper for focus. Only when focus is
 * granted does startInner release any old player, build a new one, wire its callbacks and call
 * prepareAsync. onPrepared then starts playback and starts a handler loop that reports the
 * position every mIntervalTime ms while playing. The flags start, onPrepared and mPlayOnAudioFocus
 * are shared by these callbacks, the handler and the focus listener.
 */
package com.ralberen.common.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public final class AudioPlayer implements AudioPlayerFace {

    public static final String TAG = "AudioPlayer";

    /**
     * Always the application context taken in the constructor; startInner uses it only for
     * android.resource URIs.
     */
    Context mContext;
    private String mAudioFile;

    private MediaPlayer mMediaPlayer;
    //播放监听器
    private OnPlayListener mListener;

    /**
     * Set true in the OnPreparedListener and cleared by release; until then getDuration and
     * getCurrentPosition return 0 and seekTo does nothing.
     */
    private boolean onPrepared = false;

    /**
     * Defaults to the voice-call stream. startInner turns the speakerphone on only for
     * STREAM_MUSIC, and release and destroy make the extra abandonAudioFocus(null) call only for
     * streams other than voice call.
     */
    int audioStreamType = AudioManager.STREAM_VOICE_CALL;

    AudioFocusHelper mAudioFocusHelper;

    private AudioManager audioManager;

    /**
     * Leaves the path and listener null, so setDataSource must be called before start; otherwise
     * startInner reports onError(1, "no datasource").
     */
    public AudioPlayer(Context context) {
        this(context, null, null);
        L.i(TAG, "new AudioPlayer()");
    }

    public AudioPlayer(Context context, String filePath, OnPlayListener l) {
        mContext = context.getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mAudioFile = filePath;
        this.mListener = l;
        mAudioFocusHelper = new AudioFocusHelper();
        L.i(TAG, "new AudioPlayer(...)");
    }

    /**
     * 设置录音文件路径
     */
    @Override
    public void setDataSource(String filePath) {
        // TextUtils.equals also accepts null. A new path is only read by the next startInner or
        // checkUrlHttpStatus; the current player keeps its source.
        if (!TextUtils.equals(filePath, mAudioFile)) {
            mAudioFile = filePath;
        }
        L.i(TAG, StringCompat.string("setDataSource->", filePath));
    }

    @Override
    public final void setOnPlayListener(OnPlayListener l) {
        this.mListener = l;
    }

    @Override
    public final OnPlayListener getOnPlayListener() {
        return mListener;
    }

    @Override
    public void start(int audioStreamType) {
        // Stored before startPlay so that both the focus request and setAudioStreamType use the
        // new stream.
        this.audioStreamType = audioStreamType;
        L.i(TAG, StringCompat.string("start( audioStreamType=", audioStreamType, " )"));
        startPlay();
    }

    /**
     * Both channels get the same gain; without a player the call is only logged. The focus
     * listener uses 0.2 to duck and 1.0 to restore.
     */
    public void setVolume(float volume) {
        if (null != mMediaPlayer) {
            mMediaPlayer.setVolume(volume, volume);
        }
        L.i(TAG, StringCompat.string("setVolume( ", volume, " )"));
    }

    @Override
    public void pause() {
        // The loss branches of onAudioFocusChange set mPlayOnAudioFocus to true before calling
        // pause. A pause caused by focus loss therefore keeps this listener registered, so it can
        // still receive AUDIOFOCUS_GAIN.
        if (!mPlayOnAudioFocus) {
            mAudioFocusHelper.abandonAudioFocus();
        }
        onPause();
        L.i(TAG, StringCompat.string("pause"));
    }


    @Override
    public boolean isAudioFocus() {
        L.i(TAG, StringCompat.string("isAudioFocus=", mPlayOnAudioFocus));
        return mPlayOnAudioFocus;
    }

    /**
     * Resumes the existing player without rebuilding it, unlike start. The progress loop is
     * restarted even if focus was refused; the handler's isPlaying check then ends it after one
     * tick.
     */
    @Override
    public void pasueStart() {
        L.i(TAG, StringCompat.string("pasueStart"));
        if (mAudioFocusHelper.requestAudioFocus()) {
            if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                start = true;
            }
        }
        // Removing before sending keeps only one update chain queued.
        if (mHandler != null) mHandler.removeMessages(MSG_UPDATE_TIME);
        if (mHandler != null) mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * Stops but does not release the player. onInterrupt fires only when a player exists, and a
     * later start builds a fresh player through startInner.
     */
    public final void stop() {
        L.i(TAG, "stop");
        if (mMediaPlayer != null) {
            start = false;
            endPlay();
            if (null != mListener) {
                mListener.onInterrupt();
            }
        }
        if (mHandler != null) mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    protected void onPause() {
        L.i(TAG, "onPause");
        start = false;
        // MediaPlayer.pause throws IllegalStateException in invalid states; that exception is
        // swallowed here so that the loop is still cancelled and onPause is still delivered.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
        }
        if (mHandler != null) mHandler.removeMessages(MSG_UPDATE_TIME);
        if (null != mListener) {
            mListener.onPause();
        }
    }

    /**
     * Resumes without requesting focus or restarting the progress loop, unlike pasueStart.
     */
    protected void onPlay() {
        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            start = true;
        }
    }


    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        return null != mMediaPlayer && mMediaPlayer.isPlaying();
    }

    /**
     * 获取总时长
     */
    @Override
    public final long getDuration() {
        L.i(TAG, "getDuration");
        // A duration is only asked for once prepared; before that, and after release, the result
        // is 0.
        if (mMediaPlayer != null && onPrepared) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 获取当前进度
     */
    @Override
    public final long getCurrentPosition() {
        L.i(TAG, "getCurrentPosition");
        if (mMediaPlayer != null && onPrepared) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isRunMsec() {
        return runMsec;
    }

    /**
     * 设置播放位置
     *
     * @param msec 进度条位置
     */
    @Override
    public void seekTo(long msec) {
        L.i(TAG, StringCompat.string("seekTo( ", msec, ")"));
        // runMsec is true only during this synchronous call, which is what isRunMsec reports.
        runMsec = true;
        if (mMediaPlayer != null && onPrepared) {
            // Values above Integer.MAX_VALUE (2147483647 ms, about 24.8 days) wrap to negative in
            // the cast.
            mMediaPlayer.seekTo((int) msec);
        }
        runMsec = false;
    }

    /**
     * Set true after prepareAsync and by the resume paths, set false by stop and onPause.
     * onPrepared starts playback only while it is true.
     */
    private boolean start = false;

    /**
     * 播放音频
     */
    private synchronized void startPlay() {
        L.i(TAG, "startPlay");
        // When focus is refused nothing happens, and no listener callback is made.
        if (mAudioFocusHelper.requestAudioFocus()) {
            startInner();
        }

    }

    private synchronized void endPlay() {
        L.i(TAG, "endPlay");
        // Only a playing player is stopped, and the instance is kept; stop therefore does not
        // clear onPrepared.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 释放播放器
     */
    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Pending ticks are removed first so that the handler does not read the player after it is
        // nulled below.
        if (mHandler != null) mHandler.removeMessages(MSG_UPDATE_TIME);
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Teardown runs in the order stop, reset, release. Focus is abandoned through the
            // helper's listener in every case, and also with a null listener for streams other
            // than voice call.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (audioStreamType != AudioManager.STREAM_VOICE_CALL)
                audioManager.abandonAudioFocus(null);
        }
        if (mAudioFocusHelper != null)
            mAudioFocusHelper.abandonAudioFocus();
    }

    /**
     * 释放播放器
     */
    private synchronized void release() {
        // Called first by startInner, so every start begins from a new player; clearing onPrepared
        // makes duration and position read 0 until the new source is prepared.
        L.i(TAG, "release");
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
            if (audioStreamType != AudioManager.STREAM_VOICE_CALL)
                audioManager.abandonAudioFocus(null);
        }
        onPrepared = false;
    }

    //////////////////////////////////////////////////

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_END_PLAYER:
                    endPlay();
                    break;
                // Rebuilds the player, then falls through to one progress tick. The new player is
                // still preparing, so isPlaying is normally false and that tick ends without
                // rescheduling.
                case 1:
                    startInner();
                    // falls through to the progress update
                case MSG_UPDATE_TIME:
                    // The loop reschedules itself only while playing, so it dies on its own after
                    // pause, stop, error or completion; onPrepared and pasueStart restart it. For
                    // example, a 2 s clip at 350 ms gives about six onPlaying reports.
                    if (isPlaying()) {
                        OnPlayListener callback = getOnPlayListener();
                        if (mMediaPlayer != null && null != callback) {
                            callback.onPlaying(getCurrentPosition());
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, mIntervalTime);
                    }
                    break;
                case 2:
                    L.e(TAG, "convert() error: " + mAudioFile);
                    break;
            }
        }
    };
    private boolean runMsec;

    /**
     * Message codes, kept apart from the literal 1 and 2 handled above.
     */
    private final int MSG_UPDATE_TIME = 200;
    private final int MSG_END_PLAYER = 300;

    private boolean mPlayOnAudioFocus = false;
    /**
     * Delay between progress reports, in milliseconds.
     */
    private long mIntervalTime = 350;


    private void startInner() {
        release();
        if (null == mMediaPlayer) mMediaPlayer = new MediaPlayer();
        // MediaPlayer needs the stream type before prepare, so it is set before the data source.
        mMediaPlayer.setAudioStreamType(audioStreamType);
        if (audioStreamType == AudioManager.STREAM_MUSIC) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        // 准备完毕之后开始播放
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The stream volume is only logged.
                int current = audioManager.getStreamVolume(audioStreamType);
                L.i(TAG, StringCompat.string("player:onPrepared-->start:", start, " Volume=", current));
                onPrepared = true;
                if (null != mListener) {
                    mListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
                }
                // Because start is set right after prepareAsync, a prepared source normally plays
                // at once. If stop or onPause cleared start during preparation, the player stays
                // prepared but silent.
                if (mMediaPlayer != null && start) {
                    mMediaPlayer.start();
                }
                L.i(TAG, "player:onPrepared-->Duration:" + mMediaPlayer.getDuration());
                L.i(TAG, "player:onPrepared-->CurrentPosition:" + mMediaPlayer.getCurrentPosition());
                mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                if (null != mListener) {
                    mListener.onPrepared();
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                L.i(TAG, "player:onCompletion");
                if (null != mListener) {
                    // A final report with the full duration lets a progress display reach the end
                    // before onCompletion.
                    mListener.onPlaying(getDuration());
                }
                endPlay();
                if (null != mListener) {
                    mListener.onCompletion();
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.i(TAG, "player:onOnError");
                // endPlay is posted to the handler rather than called here. Returning true marks
                // the error as handled, so MediaPlayer does not go on to call
                // OnCompletionListener.
                if (null != mHandler)
                    mHandler.sendEmptyMessage(MSG_END_PLAYER);
                if (null != mListener) {
                    mListener.onError(what, String.format("OnErrorListener what:%d extra:%d", what, extra));
                }
                return true;
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                L.i(TAG, StringCompat.string("player:onInfo-->what:", what));
                if (null != mListener) {
                    mListener.onInfo(what);
                }
                return true;
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                L.i(TAG, StringCompat.string("onBufferingUpdate-->percent:", percent));
            }
        });
        mMediaPlayer.setLooping(false);
        mMediaPlayer.reset();
        try {
            if (mAudioFile != null) {
                // Only android.resource URIs need the Context. http addresses and file paths both
                // go in as plain strings.
                if (mAudioFile.startsWith("android.resource://")) {
                    Uri uri = Uri.parse(mAudioFile);
                    mMediaPlayer.setDataSource(mContext, uri);
                } else if (mAudioFile.startsWith("http")) {
                    mMediaPlayer.setDataSource(mAudioFile);
                } else {
                    mMediaPlayer.setDataSource(mAudioFile);
                }
                if (null != mListener)
                    mListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                mMediaPlayer.prepareAsync();
                // Reached only when setDataSource and prepareAsync did not throw. On an exception,
                // start keeps its earlier value and onError(1, ...) carries the exception text.
                start = true;
                L.i(TAG, "player:start ok---->" + mAudioFile);
            } else {
                if (null != mListener) {
                    mListener.onError(1, "no datasource");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "player:onOnError Exception\n" + e.toString());
            L.i(TAG, StringCompat.exceptionString(e));
            if (null != mListener) {
                mListener.onError(1, "Exception\n" + e.toString());
            }
        }
    }

    //////////////////////////////////////////////////


    void startHttpGetInfo() {
        // readUrlHttpStatus runs in the Runnable given to Lite.task.post, and its code is handed
        // to checkUrlHttpStatus through Lite.task.ui.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                final int urlok = RetrofitCompat.readUrlHttpStatus(mAudioFile);
                L.i(TAG, "Url Code->" + urlok);
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        checkUrlHttpStatus(urlok);
                    }
                });
            }
        });
    }

    void checkUrlHttpStatus(int urlok) {
        // Does nothing without a current player; it reuses that player rather than building one.
        if (null == mMediaPlayer) return;
        // Only 200 is accepted. A 404, for example, gives onError(1, "url code 404"), and
        // setDataSource on a player that is not idle throws and is reported the same way.
        if (urlok == 200) {
            String sourceFilePath = mAudioFile;
            try {
                mMediaPlayer.setDataSource(sourceFilePath);
                if (null != mListener)
                    mListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                mMediaPlayer.prepareAsync();
                start = true;
                L.i(TAG, StringCompat.string("player:start ok->", mAudioFile));
            } catch (Exception e) {
                e.printStackTrace();
                L.i(TAG, StringCompat.exceptionString(e));
                if (null != mListener) {
                    mListener.onError(1, StringCompat.string("Exception\n", e.toString()));
                }
            }
        } else {
            if (null != mListener) {
                mListener.onError(1, StringCompat.string("url code ", urlok));
            }
        }
    }

    ////////////////////////////////////////////////////////////////

    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private boolean requestAudioFocus() {
            // Request audio focus for playback
            int result = audioManager.requestAudioFocus(this ,
                    audioStreamType,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            // Overwrites the shared flag on every request; this helper is the listener registered
            // with AudioManager.
            mPlayOnAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            return mPlayOnAudioFocus;
        }

        private void abandonAudioFocus() {
            audioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i(TAG, StringCompat.string("onAudioFocusChange-->", focusChange));
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // restore full volume
                    if (!mPlayOnAudioFocus || isPlaying()) if (isPlaying()) setVolume(1.0f);
                    mPlayOnAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        // Set before pause so that pause does not abandon focus, which lets a
                        // later gain reach this listener.
                        mPlayOnAudioFocus = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        mPlayOnAudioFocus = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking lowers the gain without pausing; AUDIOFOCUS_GAIN brings it back to
                    // 1.0.
                    setVolume(0.2f);
                    break;
            }
        }
    }
}
