/*
 * Runs the presenter's render tick about once a second. startTimer schedules the first run after
 * 1000 ms through Lite.task.uiTime. Each run calls onRenderTimer and then schedules itself again
 * only while isUiTimer returns true. The presenter is held through a weak reference, so a
 * collected presenter also ends the chain.
 */
package com.cytetor.quavovo.login.presenter;

import com.ralberen.kernel.clean.SplashPresenter;
import com.ralberen.kernel.util.L;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;

/**
 * 启动页定时渲染任务
 */
public class SplashTask implements Runnable {

    private WeakReference<SplashPresenter> presenter;
    private String TAG = "SplashTask";

    public SplashTask(SplashPresenter presenter) {
        this.presenter = new WeakReference<>(presenter);
    }

    public void startTimer() {
        Lite.task.uiTime(1000L, this);
    }

    @Override
    public void run() {
        L.i(TAG, "run+");
        if (presenter.get() != null) {
            SplashPresenter target = presenter.get();
            if (target != null) {
                target.onRenderTimer();
                boolean isUiTimer = target.isUiTimer();
                if (isUiTimer) {
                    Lite.task.uiTime(1000L, this);
                } else {
                    L.i(TAG, "exit");
                }
            }
        }
    }

}
