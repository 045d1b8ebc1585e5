/*
 * Base for a queued dialog step. The manager injects itself before runTask, and subclasses report
 * their state through hasShowTask and isWait. By default, a permission result ends this UI step.
 */
package com.ralberen.kernel.dialog.queue;

import org.prisavex.framework.disposable.Disposable;

public abstract  class DialogWrapper implements Disposable {
    DialogListManager uiModerManager;
    protected void setUiModerManager(DialogListManager uiModerManager) {
        this.uiModerManager = uiModerManager;
    }
    protected DialogListManager getUiModerManager(){
        return uiModerManager;
    }
    public abstract void runTask()throws Exception;
    public abstract void showUI();
    public abstract void hideUI();
    public abstract boolean isShowUI();
    public abstract boolean hasShowTask();

    /**
     * 为true时暂不展示UI，也不分发权限回调
     */
    public abstract boolean isWait();

    public void log(String content) {
        if (uiModerManager != null) {
            uiModerManager.log(content);
        }
    }

    /**
     * Calls endUITask, which removes and disposes this wrapper and moves the queue on.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int [] grantResults){
        if (uiModerManager != null) {
            uiModerManager.endUITask(this);
        }
    }

    @Override
    public void dispose() {
        // After this, log and the default permission callback do nothing.
        uiModerManager = null;
    }
}
