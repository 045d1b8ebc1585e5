/*
 * Forwards each reported event unchanged to ALSCompat.reportEvent.
 */
package com.cytetor.quavovo.appbuilder;

import com.ralberen.kernel.logger.LogEventBody;
import com.ralberen.kernel.logger.ReportEventListener;
import com.quavovo.analytics.ALSCompat;

public class AppReportEventListener implements ReportEventListener {
    @Override
    public void reportEvent(LogEventBody logger) {
        ALSCompat.reportEvent(logger);
    }
}
