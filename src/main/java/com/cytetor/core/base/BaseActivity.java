package com.cytetor.core.base;

import android.app.Activity;

import com.jaeger.library.StatusBarUtil;

/**
 * Base of the older native screens: the running BaseActivity plus a light status bar (dark icons),
 * in the given colour unless it is -1.
 */
public class BaseActivity extends com.ralberen.common.base.BaseActivity {

    public void setStatusBarLightMode(Activity activity, int color) {
        if (color != -1) {
            activity.getWindow().setStatusBarColor(color);
        }
        StatusBarUtil.setLightMode(activity);
    }
}
