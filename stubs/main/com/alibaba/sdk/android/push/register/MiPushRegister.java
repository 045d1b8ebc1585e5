// Stand-in for Aliyun push's Xiaomi channel registrar: no vendor channel here, so nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    /**
     * Empty here, unlike the Aliyun SDK, which unregisters the Xiaomi channel.
     */
    public static void unregister(Context context) {
    }
}
