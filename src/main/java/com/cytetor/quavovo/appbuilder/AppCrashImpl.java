/*
 * Connects crash-screen events to AppCrash. Launching the error activity notifies AppCrash
 * listeners, while restart and close events are only logged.
 */
package com.cytetor.quavovo.appbuilder;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.crash.AppCrash;

public class AppCrashImpl extends AppCrash implements CustomActivityOnCrash.EventListener {
    @Override
    public void onLaunchErrorActivity(){
        L.i("AppCrash", "onLaunchErrorActivity");
        // Only this event reaches AppCrash listeners.
        this.notifyListener();
    }

    @Override
    public void onRestartAppFromErrorActivity(){
        L.i("AppCrash", "onRestartAppFromErrorActivity");
    }

    @Override
    public void onCloseAppFromErrorActivity() {
        L.i("AppCrash", "onCloseAppFromErrorActivity");
    }
}
