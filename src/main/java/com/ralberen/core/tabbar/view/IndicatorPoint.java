/*
 * Holds a pair of float edges, left and right, that PointEvaluator interpolates.
 */
package com.ralberen.core.tabbar.view;

class IndicatorPoint {
    public float left;
    public float right;
}
