/*
 * Receives each built LogEventBody for reporting through reportEvent.
 */
package com.ralberen.kernel.logger;

public interface ReportEventListener {
    void reportEvent(LogEventBody logEventBody);
}
