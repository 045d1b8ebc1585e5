/*
 * Forwards tab selections to one static listener, posting each call to the UI thread through
 * Lite.task.ui.
 */
package com.ralberen.core.tabbar;

import com.alibaba.fastjson.JSONObject;

import org.prisavex.framework.Lite;

public class TabBarKit {
    private static OnTabBarChangeListener onPageChangeListener;

    /**
     * The listener is read when the task runs, not when it is posted; with none set, the selection
     * is dropped.
     */
    public static void setTabSelect(final int _select, final String jscallback, final JSONObject jscallData){
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                if(null != onPageChangeListener){
                    onPageChangeListener.onJsRoutePageSelected(_select,jscallback,jscallData);
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null unregisters it.
     */
    public static void setOnPageChangeListener(OnTabBarChangeListener listener){
        onPageChangeListener = listener;
    }
}
