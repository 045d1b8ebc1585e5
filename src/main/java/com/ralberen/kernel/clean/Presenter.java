package com.ralberen.kernel.clean;

import android.os.Bundle;

/**
 * Basic lifecycle hooks. The hosting screen is expected to call them in the same order as its own
 * lifecycle.
 */
public interface Presenter {

    /**
     *  做初始化工作
     */
    void create(Bundle savedInstanceState);

    /**
     * 做后期清除工作
     * @throws DestroyException
     */
    void destroy() throws DestroyException;

    /**
     * 对应onResume
     */
    void resume();

    /**
     * 前显view被覆盖， 失去焦点。
     */
    void pause();

    /**
     * 对应onStop。
     */
    void stop();

}
