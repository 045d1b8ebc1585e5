/*
 * Callback pair that opens and closes one background report run.
 */
package com.quavovo.analytics.listener;

public interface AnalyticsListener {

    /**
     * 开始后台上报
     */
    void startReport();

    /**
     * 结束当前上报,提供JobService回调使用
     */
    void endReport();
}
