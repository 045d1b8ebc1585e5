// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): the sound effect player, a plain one that
// reports preload, start and end of each effect (or an error when its file can't be read).
package com.zego.zegoavkit2.audioplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ZegoAudioPlayer {

    public static final int ERROR_FILE = -1;
    /** How long a plain effect lasts. */
    public static final long EFFECT_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> preloaded = new HashMap<>();
    private final Map<Integer, Runnable> playing = new HashMap<>();
    private IZegoAudioPlayerCallback callback;

    public void setCallback(IZegoAudioPlayerCallback callback) {
        this.callback = callback;
    }

    private static boolean readable(String path) {
        return path != null && (path.startsWith("http") || new File(path).isFile());
    }

    public void preloadEffect(String path, final int soundID) {
        final boolean ok = readable(path);
        if (ok) {
            preloaded.put(soundID, path);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPreloadEffect(soundID, ok ? 0 : ERROR_FILE);
                    if (ok) {
                        callback.onPreloadComplete(soundID);
                    }
                }
            }
        });
    }

    public void unloadEffect(int soundID) {
        preloaded.remove(soundID);
    }

    /**
     * The loopCount and publish arguments are ignored: each effect ends once after EFFECT_TIME,
     * while the SDK repeats it loopCount times and can mix it into the published stream.
     */
    public void playEffect(String path, final int soundID, int loopCount, boolean publish) {
        final boolean ok = readable(path != null ? path : preloaded.get(soundID));
        stopEffect(soundID);
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing.remove(soundID);
                if (callback != null) {
                    callback.onPlayEnd(soundID);
                }
            }
        };
        if (ok) {
            playing.put(soundID, end);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPlayEffect(soundID, ok ? 0 : ERROR_FILE);
                }
                if (ok && playing.get(soundID) == end) {
                    handler.postDelayed(end, EFFECT_TIME);
                }
            }
        });
    }

    public void stopEffect(int soundID) {
        Runnable end = playing.remove(soundID);
        if (end != null) {
            handler.removeCallbacks(end);
        }
    }

    public void stopAll() {
        for (Runnable end : playing.values()) {
            handler.removeCallbacks(end);
        }
        playing.clear();
    }

    public void pauseAll() {
        for (Runnable end : playing.values()) {
            handler.removeCallbacks(end);
        }
    }

    /**
     * Each effect restarts its full EFFECT_TIME rather than the time left at pause, unlike the
     * SDK.
     */
    public void resumeAll() {
        for (Runnable end : playing.values()) {
            handler.postDelayed(end, EFFECT_TIME);
        }
    }

    public void destroyAudioPlayer() {
        stopAll();
        preloaded.clear();
        callback = null;
    }
}
