/*
 * Holds a LogInfo created by the constructor, plus the list of LogEventBody items, which stays
 * null until setData is called.
 */
package com.ralberen.kernel.logger;

import java.util.List;

public class LogEventRequest {

    private LogInfo info;

    private List<LogEventBody> data;

    public LogEventRequest() {
        info = new LogInfo();
    }

    public LogInfo getInfo() {
        return info;
    }

    public void setInfo(LogInfo info) {
        this.info = info;
    }

    public List<LogEventBody> getData() {
        return data;
    }

    public void setData(List<LogEventBody> data) {
        this.data = data;
    }
}
