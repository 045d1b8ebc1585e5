/*
 * One-shot timeout: setupTask arms it and passes it to Lite.task.uiTime with outTime, clearTask
 * disarms it and removes it, and run notifies the weakly held listener with code only while armed.
 */
package com.ralberen.kernel.task;

import com.ralberen.kernel.util.L;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;

/**
 * 时间定时
 */
public class OverTime implements Runnable {
    private WeakReference<OnOverTaskListener> callback;
    private boolean enable = false;
    private int code;

    private long startTime;

    public OverTime(int c, OnOverTaskListener call) {
        this.code = c;
        if (call != null) {
            callback = new WeakReference<OnOverTaskListener>(call);
        }
    }

    public void setupTask(long outTime) {
        L.i("OverTime", "setupTask");
        enable = true;
        // Kept only to report the elapsed time at the end of run.
        startTime = System.currentTimeMillis();
        Lite.task.uiTime(outTime, this);
    }

    public void clearTask() {
        L.i("OverTime", "clearTask");
        enable = false;
        Lite.task.uiRemove(this);
    }

    @Override
    public void run() {
        L.i("OverTime", "run++");
        if (enable) {
            //有任务超时
            OnOverTaskListener call = this.callback == null ? null : this.callback.get();
            if (call != null) {
                call.onOverTime(code);
            }
        }
        // Clearing the reference means any later run, even after another setupTask, finds no
        // listener and never notifies.
        if (callback != null) {
            callback.clear();
        }
        L.i("OverTime", "run-->time=", (System.currentTimeMillis() - startTime));

    }
}
