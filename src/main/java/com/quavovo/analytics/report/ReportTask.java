package com.quavovo.analytics.report;

import com.ralberen.kernel.logger.LogEventRequest;

/**
 * 事件上报接口
 */

public interface ReportTask {

    /**
     * 上报单个事件
     *
     * @param request 通用事件
     * @return 是否上报成功
     */
    boolean reportEvent(LogEventRequest request);

}
