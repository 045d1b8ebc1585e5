// Stand-in for Umeng's common SDK configuration (com.umeng.commonsdk): keeps the init state only.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static boolean isInit = false;

    private static boolean logEnabled;
    private static boolean encryptEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void preInit(Context context, String appkey, String channel) {
    }

    /**
     * Only sets isInit in this stub, while Umeng's init starts its SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        isInit = true;
    }
}
