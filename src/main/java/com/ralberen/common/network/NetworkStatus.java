/*
 * Holds one shared list of listeners and, on each updateNStatus, calls every listener registered
 * at that moment on the main thread. Registration and the snapshot both take the instance lock, so
 * listeners may be added or removed from any thread, even from inside a callback.
 */
package com.ralberen.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners, on the main thread, that the network state changed.
 */
public class NetworkStatus {

    public interface NStatusListener {
        void onNetworkStatus();
    }

    private static NetworkStatus instance;

    private final List<NStatusListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread calls
     * updateNStatus.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public synchronized void addNStatusListener(NStatusListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // update.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeNStatusListener(NStatusListener listener) {
        listeners.remove(listener);
    }

    public void updateNStatus() {
        final List<NStatusListener> items;
        synchronized (this) {
            // Copying under the lock lets the posted loop run without holding it; a listener
            // removed after this copy is still called for this update.
            items = new ArrayList<>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NStatusListener listener : items) {
                    listener.onNetworkStatus();
                }
            }
        });
    }
}
