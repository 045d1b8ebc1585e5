/*
 * Hides a view when run, unless an optional OnHideListener reports more content waiting. In that
 * case it calls showViewQueue instead and leaves the view as it is.
 */
package com.quavovo.ailive.task;

import android.view.View;

import com.ralberen.kernel.util.L;

public class HideTask implements Runnable {
    private String TAG = "HideTask";
    private View view;
    private OnHideListener statusTipListener;

    public HideTask(View view) {
        this.view = view;
    }

    public HideTask(View view, OnHideListener statusTipListener) {
        this.view = view;
        this.statusTipListener = statusTipListener;
    }

    @Override
    public void run() {
        if (view != null) {
            if (statusTipListener != null) {
                if (statusTipListener.hasNextShow()) {
                    statusTipListener.showViewQueue();
                    return;
                }
            }

            // Reached when there is no listener or nothing is queued. A null view makes run do
            // nothing.
            view.setVisibility(View.GONE);
            L.i(TAG, "run->View.GONE");
        }
    }
}
