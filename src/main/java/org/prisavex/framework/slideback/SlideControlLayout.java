package org.prisavex.framework.slideback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts within canSlideWidth of the left edge pulls
 * out the slide view, and releasing it pulled out fully calls onSlide (else the activity's back).
 */
public class SlideControlLayout extends FrameLayout {
    private final int canSlideWidth;
    private final ISlideView slideView;
    private final OnSlide onSlide;
    private final SlideIndicator indicator;

    private float downX;
    private float moveX;
    private boolean startDrag = false;

    public SlideControlLayout(Context context, int canSlideWidth, ISlideView slideView, OnSlide onSlide) {
        super(context);
        this.canSlideWidth = canSlideWidth;
        this.slideView = slideView;
        this.onSlide = onSlide;
        indicator = new SlideIndicator(context);
    }

    public SlideControlLayout attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View contentView = decorView.getChildAt(0);
        decorView.removeView(contentView);
        addView(contentView);
        addView(indicator, new LayoutParams(slideView.getWidth(), slideView.getHeight()));
        decorView.addView(this);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() <= canSlideWidth) {
            downX = ev.getRawX();
            startDrag = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!startDrag) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = Math.min(Math.max(event.getRawX() - downX, 0), slideView.getWidth());
                if (slideView.scrollVertical()) {
                    indicator.setY(event.getRawY() - slideView.getHeight() / 2f);
                }
                indicator.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean back = event.getAction() == MotionEvent.ACTION_UP && moveX >= slideView.getWidth();
                startDrag = false;
                moveX = 0;
                indicator.invalidate();
                if (back) {
                    if (onSlide != null) {
                        onSlide.onSlideBack();
                    } else if (getContext() instanceof Activity) {
                        ((Activity) getContext()).onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private class SlideIndicator extends View {
        SlideIndicator(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (moveX > 0) {
                slideView.onDraw(canvas, moveX);
            }
        }
    }
}
