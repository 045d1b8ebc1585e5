/*
 * Fluent builder: the setters store a value and return the same instance. attachToActivity fills
 * in defaults, builds a SlideControlLayout from the stored values and returns that layout's
 * attachToActivity result.
 */
package org.prisavex.framework.slideback;

import android.app.Activity;

/**
 * 侧滑返回 Activity 的支撑工具类
 */
public class SlideBack {
    private int canSlideWidth;
    private ISlideView slideView;
    private OnSlide onSlide;

    public static SlideBack create(){
        return new SlideBack();
    }

    public SlideBack slideView(ISlideView view){
        slideView = view;
        return this;
    }

    public SlideBack canSlideWidth(int width){
        canSlideWidth = width;
        return this;
    }

    public SlideBack onSlide(OnSlide onSlide){
        this.onSlide = onSlide;
        return this;
    }

    public SlideControlLayout attachToActivity(Activity activity){
        // A missing view is replaced by a DefaultSlideView for this activity.
        if(slideView == null){
            slideView = new DefaultSlideView(activity);
        }
        // Zero, including never set, selects the default of Utils.d2p applied to 18.
        if(canSlideWidth == 0){
            canSlideWidth = Utils.d2p(activity, 18);
        }
        SlideControlLayout layout = new SlideControlLayout(activity, canSlideWidth, slideView, onSlide);
        return layout.attachToActivity(activity);
    }
}
