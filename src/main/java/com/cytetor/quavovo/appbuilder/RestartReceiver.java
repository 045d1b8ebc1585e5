/*
 * Turns app-control broadcasts into calls on the given ActivityLifecycleListener. The exit action
 * either closes and kills the app or restarts it. The dialog action shows a restart prompt through
 * the UI task runner. The close-app action closes every activity and then calls killApplication.
 */
package com.cytetor.quavovo.appbuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.action.CoreAction;

import org.prisavex.framework.Lite;

public class RestartReceiver extends BroadcastReceiver {

    private final ActivityLifecycleListener impl;

    public RestartReceiver(ActivityLifecycleListener impl) {
        this.impl = impl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener nothing can act, so every broadcast is dropped.
        if (impl == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, CoreAction.getActionActivityExit())) {
            // Only a getBg() value of 1 closes activities and kills the app; any other value
            // restarts it instead.
            if (CoreKit.getBg() == 1) {
                impl.closeAllActivity();
                impl.killApplication();
            } else {
                impl.restartApplication();
            }
        } else if (TextUtils.equals(action, CoreAction.getActionActivityExitDialog())) {
            // Showing the dialog is UI work, so it is handed to Lite.task.ui rather than run
            // inside onReceive.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    impl.showDialogRestart();
                }
            });
        } else if (TextUtils.equals(action, CoreAction.getActionCloseApp())) {
            impl.closeAllActivity();
            impl.killApplication();
        }
    }
}
