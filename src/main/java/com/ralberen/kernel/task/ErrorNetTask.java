/*
 * Shows the activity's network error if the device has no connection when run, then drops the
 * activity so later runs do nothing.
 */
package com.ralberen.kernel.task;

import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.util.sys.NetworkUtil;

public class ErrorNetTask implements Runnable {
    private BaseFragmentActivity activity;

    public ErrorNetTask(BaseFragmentActivity av) {
        activity = av;
    }

    @Override
    public void run() {
        if (activity != null && !NetworkUtil.isNetworkConnected(CoreKit.getContext())) {
            activity.showNetwrokError(false, Boolean.TRUE);
        }
        activity = null;
    }

}
