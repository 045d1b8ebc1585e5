/*
 * Reports whether the app's own process is in the foreground. It scans the running processes for
 * the one named after the context's package and checks its importance.
 */
package com.ralberen.common.util.sys;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class SystmUtil {
	/**
	 * 判断程序是否在前台运行
	 */
	public static boolean isForeground(Context context) {
        // A null context counts as not foreground.
        if (context != null) {
            ActivityManager am =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
            // getRunningAppProcesses may return null, which is also treated as not foreground.
            if (appInfos == null) {
                return false;
            }
            for (RunningAppProcessInfo appInfo : appInfos) {
                if (appInfo.processName.equals(context.getPackageName())) {
                    if (appInfo.importance ==RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
