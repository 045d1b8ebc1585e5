/*
 * Extends UserPresenter with startup hooks for setup, opening the home page, starting a timer and
 * reporting the timer state.
 */
package com.ralberen.kernel.clean;

public interface SplashPresenter extends UserPresenter {
    /**
     * 启动执行安装
     */
    void setup();

    /**
     * 启动主页面
     */
    void startHome();


    /**
     * 启动定时
     */
    void onRenderTimer();


    /**
     * 确认定时状态
     * @return
     */
    boolean isUiTimer();

}
