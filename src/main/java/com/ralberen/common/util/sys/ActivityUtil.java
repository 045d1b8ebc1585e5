/*
 * Answers two questions about an activity or context: whether the resource configuration is in
 * night mode, and whether an activity is null, destroyed or finishing.
 */
package com.ralberen.common.util.sys;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class ActivityUtil {

    //利用Resource资源判断当前是否为黑暗模式
    public static boolean isDarkModeStatus(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The mask keeps only the night bits, so UI_MODE_NIGHT_UNDEFINED and UI_MODE_NIGHT_NO both
        // count as not dark.
        int mode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
    
    public static final boolean isDestroyed(Activity act) {
        // A null activity counts as destroyed, and an activity that is only finishing counts too.
        if (act == null) {
            return true;
        }
        return act.isDestroyed() || act.isFinishing();
    }

}
