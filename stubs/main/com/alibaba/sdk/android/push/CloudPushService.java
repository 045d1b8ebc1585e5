// Stand-in for Aliyun mobile push's CloudPushService (com.alibaba.sdk.android.push, not served by a registry).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);

    void clearNotifications();

    void setPushIntentService(Class<?> service);
}
