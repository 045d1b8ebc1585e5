/*
 * Posts each event's delivery to Lite.task.ui instead of notifying on the caller's thread,
 * capturing the arguments as final for the runnable.
 */
package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;

class EventManagerImpl extends EventManager {
    @Override
    public void postEvent(final String event, final String webViewId, final JSONObject data) {
        L.i(TAG, "postEvent");
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                notifyListener(event, webViewId, data);
                // After notifying, the runnable removes itself from Lite.task with uiRemove.
                Lite.task.uiRemove(this);
            }
        });
    }
}
