/*
 * Holds the process-wide services as static fields: the Application, API client, task pool,
 * key-value cache and an optional event-report listener. install must run before these fields are
 * read, and reportEvent forwards events to the listener it created.
 */
package org.prisavex.framework;

import android.app.Application;

import com.ralberen.kernel.api.ApiClient;
import com.ralberen.kernel.api.SimpleApiClient;
import com.ralberen.kernel.logger.LogEventBody;
import com.ralberen.kernel.logger.ReportEventListener;

import org.prisavex.framework.cache.KVCache;
import org.prisavex.framework.cache.KVTableCache;
import org.prisavex.framework.task.PoolTask;
import org.prisavex.framework.task.SkyPoolTask;

public class Lite {
    private static ReportEventListener REPORT_EVENT;
    public static Application app;
    public static ApiClient api;
    public static PoolTask task;
    public static KVCache kvCache;

    public static void install(Application app, Class<? extends ReportEventListener> reportEventClass) {
        Lite.app = app;
        // Task pool and cache are created only when still null, so instances assigned earlier
        // survive repeated install calls. The API client is replaced on every call.
        if (task == null) {
            task = new SkyPoolTask();
        }
        if (kvCache == null) {
            kvCache = new KVTableCache();
        }
        api = new SimpleApiClient();
        if (reportEventClass != null) {
            try {
                // The listener class needs an accessible no-argument constructor. If reflection
                // fails, the trace is printed and any previous listener stays in place.
                REPORT_EVENT = reportEventClass.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportEvent(LogEventBody body) {
        // Reads the field into a local once, so the null check and the call use the same listener.
        // Events are dropped while no listener exists.
        ReportEventListener listener = REPORT_EVENT;
        if (listener != null) {
            listener.reportEvent(body);
        }
    }

}
