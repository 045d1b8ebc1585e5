/*
 * Turns wired headset plug broadcasts and Bluetooth headset connection changes into live-state
 * changes through LiveStateCompat. Wired events come from the plug action's state extra. Bluetooth
 * events come from the profile's connection state. After dispose, every broadcast is ignored, but
 * dispose does not unregister the receiver.
 */
package com.cytetor.live.listener;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.LiveStateManager;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;

/**
 * 耳机插拔和蓝牙耳机连接状态
 */
public class HeadSetPlugReceiver extends BroadcastReceiver implements Disposable {
    private String TAG = "HeadSetPlugReceiver";
    private boolean disposed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (disposed || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // A plug broadcast without the state extra is dropped, rather than read as the default
            // 0, which would report a pull-out.
            if (!intent.hasExtra("state")) {
                return;
            }
            int state = intent.getIntExtra("state", 0);
            L.i(TAG, "ACTION_HEADSET_PLUG state=" + state);
            // 1 means plugged in; any other value is treated as pulled out.
            LiveStateCompat.setState(state == 1 ? LiveStateManager.STATE_HEADSET_INSERT : LiveStateManager.STATE_HEADSET_PULLOUT);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            L.i(TAG, "BluetoothHeadset state=" + state);
            // Connecting and disconnecting transitions are ignored; only the settled connected or
            // disconnected states change the live state.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                LiveStateCompat.setState(LiveStateManager.STATE_BLUETOOTH_HEADSET_INSERT);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                LiveStateCompat.setState(LiveStateManager.STATE_BLUETOOTH_HEADSET_PULLOUT);
            }
        }
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
