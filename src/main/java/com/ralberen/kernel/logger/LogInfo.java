/*
 * Captures the platform name, OS release, device maker and model, and whether the network is
 * connected, all once at construction; a later change in connectivity is not reflected.
 */
package com.ralberen.kernel.logger;

import android.os.Build;

import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.NetworkUtil;

/**
 * Device block sent with each event upload, filled when it is made.
 */
public class LogInfo {
    private String type;
    private String os;
    private String model;
    private String network;

    public LogInfo() {
        type = "android";
        // "Android " followed by the release string of the running system.
        os = "Android " + Build.VERSION.RELEASE;
        model = Build.MANUFACTURER + " " + Build.MODEL;
        // Only a yes or no state is kept, as "online" or "offline", read through the context from
        // CoreKit.
        network = NetworkUtil.isNetworkConnected(CoreKit.getContext()) ? "online" : "offline";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
