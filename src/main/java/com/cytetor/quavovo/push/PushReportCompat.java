/*
 * Sends a push_open count event that carries both the raw text and its parsed JSON form.
 */
package com.cytetor.quavovo.push;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.analytics.ALSCompat;
import com.ralberen.kernel.logger.LogEventCompat;

/**
 * Reports an opened push notification, with its extra map as JSON, as an analytics count event.
 */
public class PushReportCompat {

    public static void report(String json) {
        JSONObject data = null;
        // Parse errors are swallowed, so the event is still sent, with the raw text and a null
        // object.
        try {
            data = JSONObject.parseObject(json);
        } catch (Exception e) {
        }
        ALSCompat.reportEvent(LogEventCompat.buildCount("push_open", json, data));
    }
}
