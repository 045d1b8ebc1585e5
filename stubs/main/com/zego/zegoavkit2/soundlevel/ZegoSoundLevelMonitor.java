// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): the sound level monitor. The microphone is a
// plain one that captures silence, so each cycle reports level 0 for the local capture, on its own thread.
package com.zego.zegoavkit2.soundlevel;

import java.util.Timer;
import java.util.TimerTask;

public class ZegoSoundLevelMonitor {

    private static final ZegoSoundLevelMonitor INSTANCE = new ZegoSoundLevelMonitor();
    private static final long CYCLE = 200;

    private volatile IZegoSoundLevelCallback callback;
    private Timer timer;

    public static ZegoSoundLevelMonitor getInstance() {
        return INSTANCE;
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean start() {
        if (timer == null) {
            timer = new Timer("zego-soundlevel", true);
            // Only the capture level is ever reported; onSoundLevelUpdate for played streams is
            // never called here, unlike the SDK.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    IZegoSoundLevelCallback c = callback;
                    if (c != null) {
                        ZegoSoundLevelInfo info = new ZegoSoundLevelInfo();
                        info.streamID = "";
                        info.soundLevel = 0f;
                        c.onCaptureSoundLevelUpdate(info);
                    }
                }
            }, CYCLE, CYCLE);
        }
        return true;
    }

    public synchronized boolean stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return true;
    }
}
