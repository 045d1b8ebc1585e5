/*
 * A runnable posted to the UI thread that asks the manager to show its head wrapper. After dispose
 * drops the manager, a late run does nothing.
 */
package com.ralberen.kernel.dialog.queue;

import org.prisavex.framework.disposable.Disposable;

class UITask implements Runnable, Disposable {
    private DialogListManager dialogPresenter;

    public UITask(DialogListManager dialogPresenter) {
        this.dialogPresenter = dialogPresenter;
    }

    @Override
    public void run() {
        if (dialogPresenter != null) {
            dialogPresenter.runUITask();
        }
    }

    @Override
    public void dispose() {
        dialogPresenter = null;
    }
}
