// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMUserConfig): the listeners and options of the logged-in user.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMConnListener connListener;
    TIMUserStatusListener userStatusListener;
    boolean autoReportDisabled;
    boolean readReceipt;

    public TIMUserConfig() {
    }

    public TIMUserConfig(TIMUserConfig config) {
        if (config != null) {
            connListener = config.connListener;
            userStatusListener = config.userStatusListener;
            autoReportDisabled = config.autoReportDisabled;
            readReceipt = config.readReceipt;
        }
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connListener = listener;
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserConfig disableAutoReport(boolean disable) {
        autoReportDisabled = disable;
        return this;
    }

    public TIMUserConfig enableReadReceipt(boolean enable) {
        readReceipt = enable;
        return this;
    }
}
