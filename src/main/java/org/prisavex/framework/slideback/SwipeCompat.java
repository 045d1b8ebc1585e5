/*
 * Attaches slide-back to the activity only when swipeBack is true; otherwise it does nothing.
 */
package org.prisavex.framework.slideback;

import android.app.Activity;

public class SwipeCompat {
    public static void attachToActivity(Activity activity, boolean swipeBack, OnSlide onSlide) {
        if (swipeBack) {
            SlideBack.create().onSlide(onSlide).attachToActivity(activity);
        }
    }
}
