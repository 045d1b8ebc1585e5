/*
 * Scales design-time sizes to the current display. Each positive width or height is multiplied by
 * the ratio of the screen's pixel size to the design size, which defaults to 1080 x 1920, and is
 * returned both as a float and as a truncated int.
 */
package com.ralberen.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AutoSize {
    private static final int SIZE_WIDTH = 1080;
    private static final int SIZE_HEIGHT = 1920;


    public static Size autoSize(Context ctx, float width, float height) {
        return autoSize(ctx, SIZE_WIDTH, SIZE_HEIGHT, width, height);
    }

    /**
     * Scales sizes designed for a designWidth x designHeight screen to the real display.
     */
    public static Size autoSize(Context ctx, float designWidth, float designHeight, float width, float height) {
        DisplayMetrics _dm = ctx.getResources().getDisplayMetrics();
        float _widthZoom, _heightZoom;
        Size _newSize = new Size();
        _newSize.width = (int) width;
        _newSize.height = (int) height;
        _newSize.floatWidth = width;
        _newSize.floatHeight = height;

        // A zero or negative size is returned unscaled. For example, width 540 on a 720-pixel-wide
        // screen with design width 1080 gives a zoom of 720 / 1080 ≈ 0.667, floatWidth 360 and
        // width 360.
        if (width > 0) {
            _widthZoom = _dm.widthPixels / designWidth;
            _newSize.floatWidth = width * _widthZoom;
            _newSize.width = (int) _newSize.floatWidth;
        }

        if (height > 0) {
            _heightZoom = _dm.heightPixels / designHeight;
            _newSize.floatHeight = height * _heightZoom;
            _newSize.height = (int) _newSize.floatHeight;
        }

        return _newSize;
    }

    /**
     * width and height are the int truncations of floatWidth and floatHeight.
     */
    public static class Size {
        public float floatWidth;
        public float floatHeight;
        public int width;
        public int height;
    }
}
