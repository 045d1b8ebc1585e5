/*
 * Calls the set callback's onSuccess when run while enabled, then drops the callback so a second
 * run does nothing.
 */
package com.ralberen.kernel.task;

/**
 * 网络错误处理
 */
public class WebFault implements Runnable {
    public static final int TIME_OUT_LOCAL = 10_000;
    public static final int TIME_OUT_ONLINE = 25_000;

    /**
     * False by default, so run notifies no one until setEnable(true).
     */
    private boolean enable = false;

    private ResultCallback call;

    @Override
    public void run() {
        if (enable && call != null) {
            call.onSuccess();
        }
        call = null;
        System.gc();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setCall(ResultCallback call) {
        this.call = call;
    }
}
