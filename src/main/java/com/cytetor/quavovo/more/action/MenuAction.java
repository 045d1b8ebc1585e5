/*
 * Base for lesson menu actions. Each subclass keeps the host activity, does its work in onClick,
 * and may take activity results. getActivity and getContext both return that same activity.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.ralberen.common.util.sys.ActivityUtil;

public abstract class MenuAction {

    private Activity activity;

    public MenuAction(Activity ctx){
        activity = ctx;
    }

    public abstract void onClick();

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows nothing when the dialog is null or when ActivityUtil reports the host activity as
     * destroyed.
     */
    public final void showDialog(Dialog _dialog) {
        if (!ActivityUtil.isDestroyed(getActivity())) {
            if (_dialog != null) {
                _dialog.show();
            }
        }
    }
}
