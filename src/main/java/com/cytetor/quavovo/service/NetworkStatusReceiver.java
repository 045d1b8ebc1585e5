/*
 * Receives a broadcast and, only when both the application instance and Lite.task are non-null,
 * posts a runnable to Lite.task that calls NetworkStatus.getInstance().updateNStatus().
 */
package com.cytetor.quavovo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytetor.quavovo.RalbeRenApplicon;
import com.ralberen.Lite;
import com.ralberen.common.network.NetworkStatus;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When either check fails, the broadcast is dropped with no refresh and no retry.
        if(RalbeRenApplicon.getInstance() !=null && Lite.task!=null){
             Lite.task.postRunnable(new Runnable() {
                 @Override
                 public void run() {
                     NetworkStatus.getInstance().updateNStatus();
                  }
                 });
        }
    }
}
