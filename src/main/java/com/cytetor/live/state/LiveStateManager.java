/*
 * Keeps one process-wide list of live-state listeners and broadcasts integer state codes to them.
 * install lazily creates the single instance, and destroy clears the list and drops the instance.
 * setState calls every registered listener in registration order.
 */
package com.cytetor.live.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.prisavex.framework.disposable.Disposable;

public final class LiveStateManager implements Disposable {

    private static LiveStateManager INSTANCE;
    private List<OnLiveStateListener> observers;

    /**
     * Values passed to OnLiveStateListener.onLiveStateChange.
     */
    public static final int STATE_HEADSET_INSERT = 1;
    public static final int STATE_HEADSET_PULLOUT = 2;
    public static final int STATE_CALL_PHONE = 5;
    public static final int STATE_BLUETOOTH_HEADSET_INSERT = 3;
    public static final int STATE_BLUETOOTH_HEADSET_PULLOUT = 4;

    public static LiveStateManager getInstance() {
        return INSTANCE;
    }

    public static void install(){
        if(INSTANCE == null){
            INSTANCE = new LiveStateManager();
        }
    }

    /**
     * Disposes before dropping the reference so the old listener list is emptied; a later install
     * then creates a fresh, empty instance.
     */
    public static void destroy(){
        if(INSTANCE != null)
            INSTANCE.dispose();
        INSTANCE = null;
    }

    private LiveStateManager() {
        observers = new ArrayList<>();
    }

    @Override
    public void dispose() {
        if (observers != null)
            observers.clear();
        observers = null;
    }

    void setState(int state) {
        notifyAllObservers(state);
    }

    /**
     * contains uses equals, so adding the same listener twice keeps one entry. After dispose the
     * list is null and the call does nothing.
     */
    void addListener(OnLiveStateListener listener) {
        if (observers != null) {
            if (!observers.contains(listener))
                observers.add(listener);
        }
    }

    void removeListener(OnLiveStateListener listener) {
        if (observers != null) {
            observers.remove(listener);
        }
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners inside its callback without
     * a ConcurrentModificationException. Such changes take effect from the next broadcast.
     */
    void notifyAllObservers(int state) {
        List<OnLiveStateListener> observers = new ArrayList<>(this.observers);
        Iterator<OnLiveStateListener> iterator = observers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onLiveStateChange(state);
        }
    }
}
