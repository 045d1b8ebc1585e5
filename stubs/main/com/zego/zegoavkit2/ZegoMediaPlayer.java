// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): the media player, a plain one that reports
// load, start and end (or an error when the file can't be read) without decoding anything.
package com.zego.zegoavkit2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;

public class ZegoMediaPlayer {

    public static final int ERROR_FILE = -5;
    /** How long a plain playback lasts. */
    public static final long PLAY_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private IZegoMediaPlayerWithIndexCallback callback;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onPlayEnd(index);
            }
        }
    };

    public void init(int type, int index) {
        this.index = index;
    }

    public void setPlayerType(int type) {
    }

    public void setViewMode(int mode) {
    }

    public void setVolume(int volume) {
    }

    public void setPlayVolume(int volume) {
    }

    public void setProcessInterval(long interval) {
    }

    public void setView(View view) {
    }

    public void setEventWithIndexCallback(IZegoMediaPlayerWithIndexCallback callback) {
        this.callback = callback;
    }

    public void setAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback callback) {
    }

    /**
     * The repeat flag is ignored, and playback always ends PLAY_TIME after start whatever the
     * file's length; the SDK's player plays the whole file and loops when repeat is true.
     */
    public void start(String path, boolean repeat) {
        handler.removeCallbacks(end);
        final boolean readable = path != null && (path.startsWith("http")
                || new File(path.startsWith("file://") ? path.substring(7) : path).isFile());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!readable) {
                    callback.onPlayError(ERROR_FILE, index);
                    return;
                }
                callback.onLoadComplete(index);
                callback.onPlayStart(index);
                handler.postDelayed(end, PLAY_TIME);
            }
        });
    }

    public void stop() {
        handler.removeCallbacks(end);
        if (callback != null) {
            callback.onPlayStop(index);
        }
    }

    public void pause() {
        handler.removeCallbacks(end);
        if (callback != null) {
            callback.onPlayPause(index);
        }
    }

    /**
     * This waits a full PLAY_TIME again rather than the time left at pause, unlike the SDK, which
     * continues from where it paused.
     */
    public void resume() {
        handler.postDelayed(end, PLAY_TIME);
        if (callback != null) {
            callback.onPlayResume(index);
        }
    }

    public void uninit() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
