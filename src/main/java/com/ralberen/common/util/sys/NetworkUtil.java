/*
 * Answers two connectivity questions from ConnectivityManager: whether the active network is
 * connected, and whether it also reports internet capability. isNetAvailable first calls
 * isNetworkConnected, so a null context or a missing service already returns false there.
 */
package com.ralberen.common.util.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Connected and, where the system reports it, with internet capability.
     */
    public static boolean isNetAvailable(Context context) {
        if (!isNetworkConnected(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        if (network == null) {
            // A missing Network object or missing capabilities are not held against the
            // connection, so the earlier connected answer stands as true.
            return true;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        // NET_CAPABILITY_INTERNET means the network says it can reach the internet; nothing here
        // checks that it really does.
        return caps == null || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
