/*
 * Logs network gains and losses under a caller-chosen tag. When a network is lost it also
 * refreshes the shared NetworkStatus on the Lite task runner and reports a warning event.
 */
package com.cytetor.quavovo.appbuilder;

import android.net.ConnectivityManager;
import android.net.Network;

import com.ralberen.common.network.NetworkStatus;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import org.prisavex.framework.Lite;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    private String tag;

    public NetworkCallbackImpl(String tag) {
        this.tag = tag;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        L.i(tag, "Network-->onAvailable");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        L.i(tag, "Network-->onLost");
        // If Lite.task is not set yet, the status refresh is skipped, but the warning below is
        // still reported.
        if (Lite.task != null)
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    NetworkStatus.getInstance().updateNStatus();
                }
            });
        ALSCompat.reportEvent(LogEventCompat.buildWarn("Network", "onLost"));
    }

}
