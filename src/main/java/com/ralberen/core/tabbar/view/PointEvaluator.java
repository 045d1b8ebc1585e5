/*
 * Moves both edges of an IndicatorPoint linearly by the animator's fraction into a new point,
 * leaving start and end unchanged; for example, left 0 to 100 at fraction 0.25 gives 25.
 */
package com.ralberen.core.tabbar.view;

import android.animation.TypeEvaluator;

class PointEvaluator implements TypeEvaluator<IndicatorPoint> {
    @Override
    public IndicatorPoint evaluate(float fraction, IndicatorPoint startValue, IndicatorPoint endValue) {
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        IndicatorPoint point = new IndicatorPoint();
        point.left = left;
        point.right = right;
        return point;
    }
}
