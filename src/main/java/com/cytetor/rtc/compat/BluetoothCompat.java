/*
 * Turns off Bluetooth SCO on the AudioManager obtained from CoreKit's context, and does nothing
 * when SCO is already off or no AudioManager is available.
 */
package com.cytetor.rtc.compat;

import android.content.Context;
import android.media.AudioManager;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

/**
 * 蓝牙音频
 */
public class BluetoothCompat {

    /**
     * Stops Bluetooth SCO audio routing, so the call starts on the phone's own audio route.
     */
    public static void disableBluetooth() {
        AudioManager audioManager = (AudioManager) CoreKit.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isBluetoothScoOn()) {
            L.i("BluetoothCompat", "disableBluetooth");
            // Clears the SCO routing flag first, then ends the SCO audio connection.
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}
