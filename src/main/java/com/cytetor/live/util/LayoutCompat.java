/*
 * Overwrites chosen margin and size fields of a view group's current layout params, then sets them
 * back on the view so they take effect.
 */
package com.cytetor.live.util;

import android.view.ViewGroup;

public class LayoutCompat {

    public static void updateLayoutParams(ViewGroup layout, int lm, int tm, int width, int height) {
        if (layout == null) return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // Any negative argument leaves its field unchanged, while 0 is applied. The params must be
        // MarginLayoutParams, or the cast throws.
        if (lm > -1)
            layoutParams.leftMargin = lm;
        if (tm > -1)
            layoutParams.topMargin = tm;
        if (width > -1)
            layoutParams.width = width;
        if (height > -1)
            layoutParams.height = height;
        layout.setLayoutParams(layoutParams);
    }
}
