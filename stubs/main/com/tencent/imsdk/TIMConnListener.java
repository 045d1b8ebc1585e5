// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMConnListener): connection state of the logged-in user.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
