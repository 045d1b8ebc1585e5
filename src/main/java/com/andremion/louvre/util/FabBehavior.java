package com.andremion.louvre.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The behavior for a child view of {@link CoordinatorLayout} that controls how the Floating Action Button
 * reacts to scrolling.
 */
public class FabBehavior extends FloatingActionButton.Behavior {

    /**
     * Default constructor for instantiating the class
     */
    public FabBehavior() {
        super();
    }

    /**
     * Constructor for instantiating the class
     *
     * @param context The Context the view is running in
     * @param attrs   The attributes of the XML tag that is inflating the view
     */
    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Also claims vertical nested scrolls from a RecyclerView, so the button reacts to list
        // scrolling even when the base behavior would decline it.
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes)
                || (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && target instanceof RecyclerView;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Any vertical movement the list actually consumed, in either direction, hides the button;
        // the visibility check avoids restarting the hide animation on every scroll step.
        if (Math.abs(dyConsumed) > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // The button always comes back once the scroll gesture ends, whether or not it was hidden.
        child.show();
    }

}
