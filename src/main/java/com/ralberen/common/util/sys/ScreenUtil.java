/*
 * init copies the display metrics and the system bar heights into public static fields once. The
 * fields stay 0 until init runs and are never refreshed after that. dip2px uses the stored
 * density, or the system density when init has not run.
 */
package com.ralberen.common.util.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, read once by init.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static int statusbarheight;
    public static int navbarheight;
    public static float density;

    public static void init(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        // The system dimen is looked up by name in the "android" package; an id of 0 means no such
        // resource, and the height is then 0.
        statusbarheight = dimen(res, "status_bar_height");
        navbarheight = dimen(res, "navigation_bar_height");
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(float dipValue) {
        float scale = density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 10
        // dp at density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dipValue * scale + 0.5f);
    }
}
