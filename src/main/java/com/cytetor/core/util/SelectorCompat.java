/*
 * Builds and applies view background drawables: rounded-rectangle state lists with separate
 * pressed, normal and optionally disabled colors, plain rounded gradients with a stroke, and a
 * helper that sets a view's background from a new instance of a given drawable. Each state list
 * adds its most specific states first, because StateListDrawable uses the first state set that
 * matches the view's current state and an empty set matches everything.
 */
package com.cytetor.core.util;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ralberen.common.util.sys.ScreenUtil;

public class SelectorCompat {

    /**
     * Does nothing if either argument is null. mutate stops the drawable sharing state with others
     * from the same resource. If a constant state is available, a fresh drawable built from it
     * becomes the background; otherwise the mutated or the original drawable is used.
     */
    public static void setDrawable(View _view, Drawable sourceDrawable) {
        if (_view != null && sourceDrawable != null) {
            Drawable _mutate = sourceDrawable.mutate();
            if (_mutate != null) {
                Drawable.ConstantState _state = _mutate.getConstantState();
                if (_state != null) {
                    Drawable _newDrawable = _state.newDrawable();
                    if (_newDrawable != null) {
                        ViewCompat.setBackground(_view, _newDrawable);
                    } else {
                        ViewCompat.setBackground(_view, _mutate);
                    }
                } else {
                    ViewCompat.setBackground(_view, _mutate);
                }

            } else {
                ViewCompat.setBackground(_view, sourceDrawable);
            }
        }
    }

    public static StateListDrawable newDrawableRoundRectShape(int color, int pressed_color, int radius) {
        final float rx;
        final float ry;

        rx = radius;
        ry = radius;
        // The eight values are the x and y radii for the four corners in turn, all equal here.
        float[] outerR = new float[]{rx, ry, rx, ry, rx, ry, rx, ry};
        RectF inset = null;
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added before the empty default set, which would otherwise match first and
        // hide the pressed color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRadiusShapeDrawable(pressed_color, outerR, inset, null));
        drawable.addState(new int[]{}, createRadiusShapeDrawable(color, outerR, inset, null));
        return drawable;

    }

    private static Drawable createRadiusShapeDrawable(int color, float[] outerR, RectF inset, float[] innerRadii) {
        // Fills a rounded rectangle with the given color and outer corner radii.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Takes the pressed color first, the reverse of the argument order in
     * newDrawableRoundRectShape.
     */
    public static StateListDrawable newDrawableRoundRectShapeFrame(int pressed_color, int color, int radius) {
        final float rx = radius;
        final float ry = radius;

        float[] outerR = new float[]{rx, ry, rx, ry, rx, ry, rx, ry};
        float[] innerRadii = new float[]{rx, ry, rx, ry, rx, ry, rx, ry};
        RectF inset = new RectF(5, 5, 5, 5);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRadiusShapeDrawable(pressed_color, outerR, inset, innerRadii));
        drawable.addState(new int[]{}, createRadiusShapeDrawable(color, outerR, inset, innerRadii));
        return drawable;
    }

    public static StateListDrawable newFillRadiusDrawable(int color, int pressed_color, int disable_Color, int radius) {
        //状态数组
        int[] mNormalState = new int[]{};
        // Pressed also requires enabled, so pressing a disabled view never selects the pressed
        // color.
        int[] mPressState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        // A negative attribute means the state must be absent, so this set matches disabled views;
        // it is added first so that a disabled view shows disable_Color.
        int[] mDisableState = new int[]{-android.R.attr.state_enabled};
        //StateListDrawable，中间状态
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(mDisableState, newGradientDrawable(disable_Color, radius));
        drawable.addState(mPressState, newGradientDrawable(pressed_color, radius));
        drawable.addState(mNormalState, newGradientDrawable(color, radius));
        return drawable;
    }

    private static Drawable newGradientDrawable(int color, int radius) {
        GradientDrawable _newDrawble = new GradientDrawable();
        _newDrawble.setColor(color);
        // The radius goes to GradientDrawable unchanged, in pixels.
        _newDrawble.setCornerRadius(radius);
        return _newDrawble;
    }

    /**
     * Fixed 20-pixel corners and a 5-pixel stroke, with no fill color set.
     */
    public static Drawable newGradientDrawable() {
        GradientDrawable _newDrawble = new GradientDrawable();
        _newDrawble.setCornerRadius(20);
        _newDrawble.setStroke(5, 0xFFFF0000);
        return _newDrawble;
    }

    public static Drawable newDrawableFillAndStroke(int lineWidth, int lineStrokeColor, int fillColor) {
        GradientDrawable _newDrawble = new GradientDrawable();
        _newDrawble.setColor(fillColor);
        // The corner radius and the stroke width pass through ScreenUtil.dip2px, while the colors
        // are used as given.
        _newDrawble.setCornerRadius(ScreenUtil.dip2px(10));
        _newDrawble.setStroke(ScreenUtil.dip2px(lineWidth), lineStrokeColor);
        return _newDrawble;
    }


}
