// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMUserStatusListener): kicked offline / signature expired.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
