/*
 * Process-wide event bus for hybrid pages. getInstance creates the EventManagerImpl subclass on
 * first use, and listeners register and unregister on it. Each subclass decides how postEvent
 * delivers, and delivery ends in notifyListener.
 */
package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class EventManager {
    public final static String EVENT_CLEAR_LOAD_TIME = "CLEAR_LOAD_TIME";

    protected final String TAG = "EventManager";

    private static EventManager INSTANCE;

    private List<OnEventListener> onEventListenerList = new ArrayList<OnEventListener>();

    public EventManager() {
        L.i(TAG, "new EventManager()");
    }

    static public EventManager getInstance() {
        // Created lazily on first call and then returned for every later call.
        if(INSTANCE == null) {
            INSTANCE = new EventManagerImpl();
        }
        return INSTANCE;
    }

    public void addOnEventListener(OnEventListener listener) {
        L.i(TAG, "addOnEventListener");
        // Null and an already-registered listener are ignored, so each listener is called at most
        // once per event.
        if(listener != null && !onEventListenerList.contains(listener)) {
            onEventListenerList.add(listener);
        }
    }

    public void removeOnEventListener(OnEventListener listener) {
        L.i(TAG, "removeOnEventListener");
        if(listener != null) {
            onEventListenerList.remove(listener);
        }
    }

    protected void notifyListener(String event, String webViewId, JSONObject data) {
        L.i(TAG, "notifyListener");
        // Iterating over a copy lets a listener add or remove listeners during dispatch without
        // changing the list being walked.
        Iterator<OnEventListener> iter = new ArrayList<OnEventListener>(onEventListenerList).iterator();
        while(iter.hasNext()) {
            OnEventListener listener = iter.next();
            listener.onAppEvent(event, webViewId, data);
        }
    }

    public abstract void postEvent(String event, String webViewId, JSONObject data);
}
