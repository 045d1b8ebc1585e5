/*
 * Runnable that cycles the engine's audio by disabling it, pausing about one second and enabling
 * it again, and does nothing when built with a null engine.
 */
package com.cytetor.rtc.impl;

import com.ralberen.kernel.util.L;

import io.agora.rtc.RtcEngine;

/**
 * 蓝牙修复任务
 */
public class BluetoothFixTask implements Runnable {
    private RtcEngine mRtcEngine;

    final String TAG="BluetoothFixTask";

    public BluetoothFixTask(RtcEngine mRtcEngine) {
        this.mRtcEngine = mRtcEngine;
        L.i(TAG,"new BluetoothFixTask()");
    }


    @Override
    public synchronized void run() {
        L.i(TAG,"run");
        if(mRtcEngine!=null) {
            mRtcEngine.disableAudio();
            try {
                // wait needs this object's monitor, which the synchronized run holds; a notify or
                // an interrupt ends the pause early, and audio is still re-enabled after an
                // interrupt.
                this.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRtcEngine.enableAudio();
        }
    }
}
