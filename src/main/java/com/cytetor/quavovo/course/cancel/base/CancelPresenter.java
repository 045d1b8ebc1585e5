/*
 * Holds what every cancel flow shares: the screen activity, an optional ApiCall that is notified
 * on success, and an exit flag. Subclasses implement the two request steps. They use showDialog
 * and callOK to report results back to the screen and the caller.
 */
package com.cytetor.quavovo.course.cancel.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.task.ApiCall;

/**
 * Cancelling a lesson from a screen: the steps are the subclass's, the outcome goes to the ApiCall,
 * and the screen may be closed after a cancel.
 */
public abstract class CancelPresenter {

    private final Activity activity;
    /**
     * Null until setApiCall is called; while it is null, callOK does nothing.
     */
    private ApiCall apiCall;
    /**
     * Only stored; nothing in this class acts on it.
     */
    private boolean exitActivity;

    public CancelPresenter(Activity activity) {
        this.activity = activity;
    }

    public abstract void runCancelApi(AttendClassEntity entity);

    public abstract void runCancelToCApi(AttendClassEntity entity);

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        // Returns the same activity object as getActivity, typed as Context.
        return activity;
    }

    public void setApiCall(ApiCall apiCall) {
        this.apiCall = apiCall;
    }

    public void setExitActivity(boolean exitActivity) {
        this.exitActivity = exitActivity;
    }

    public boolean isExitActivity() {
        return exitActivity;
    }

    /**
     * The dialogs open after answers from the network, so only while the screen is alive.
     */
    protected void showDialog(Dialog dialog) {
        if (!ActivityUtil.isDestroyed(activity)) {
            dialog.show();
        }
    }

    protected void callOK() {
        if (apiCall != null) {
            apiCall.ok();
        }
    }
}
