// Stand-in for Umeng's crash reporting (com.umeng.umcrash): custom logs go to the log only.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void generateCustomLog(Throwable e, String type) {
        Log.w("UMCrash", type, e);
    }
}
