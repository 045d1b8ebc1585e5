/*
 * Base of the config store: getInstance lazily creates the single ConfigManagerImpl, which
 * supplies the typed lookups and the background sync, while this class keeps the change-listener
 * list that the sync walks through notifylistener. Listeners are registered without duplicates and
 * are called from a copy of the list, so the set of listeners called in one notification is fixed
 * when it starts.
 */
package com.ralberen.kernel.apollo;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

public abstract class ConfigManager implements Disposable {
    protected String TAG = "conf";
    private static ConfigManager INSTANCE = null;
    private List<OnConfigChangeListener> configChangeListenerList = new ArrayList<>();

    public static ConfigManager getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new ConfigManagerImpl();
        }
        return INSTANCE;
    }

    private static boolean isEnable(int value) {
        if (value == 1) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Null and already-registered listeners are ignored, so a listener is called at most once per
     * notification.
     */
    public final void addOnConfigChangeListener(OnConfigChangeListener onConfigChangeListener) {
        if (null != onConfigChangeListener && !configChangeListenerList.contains(onConfigChangeListener)) {
            configChangeListenerList.add(onConfigChangeListener);
        }
    }

    public final void removeOnConfigChangeListener(OnConfigChangeListener onConfigChangeListener) {
        if (null != onConfigChangeListener && configChangeListenerList.contains(onConfigChangeListener)) {
            configChangeListenerList.remove(onConfigChangeListener);
        }
    }

    /**
     * With main true the walk is handed to Lite.task.ui; otherwise it runs on the caller's thread,
     * as startSynch does from its background task.
     */
    protected final void notifylistener(boolean main) {
        if (main) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    notifylistenerImpl();
                }
            });
        } else {
            notifylistenerImpl();
        }

    }

    private final void notifylistenerImpl() {
        L.i(TAG, "notifylistener");
        // Iterating a copy means a listener that adds or removes listeners inside onConfigChange
        // does not cause a ConcurrentModificationException.
        final List<OnConfigChangeListener> clone = new ArrayList<>(configChangeListenerList);
        for (OnConfigChangeListener item : clone) {
            item.onConfigChange();
        }
    }

    @Override
    public void dispose() {
        configChangeListenerList.clear();
    }

    public abstract boolean enableItem(String key, boolean flag);

    public abstract String getConfigString(String key, String flag);

    public abstract String getConfigString(String key, String flag, boolean split);

    public abstract int getConfigInt(String key, int flag);

    public abstract void startAsyn();
}
