// Stand-in for StateLayout (com.lufficc.stateLayout): a frame that shows its content, a progress view, an error view or an empty view.
package com.lufficc.stateLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StateLayout extends FrameLayout {
    private ProgressBar progressView;
    private TextView errorView;
    private View.OnClickListener errorAction;
    private TextView emptyView;
    private View.OnClickListener emptyAction;
    private boolean shouldPlayAnim = true;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldPlayAnim(boolean shouldPlayAnim) {
        // Stored but never read in this stub, so no switch between states is animated; the
        // StateLayout library animates the switch when this is true.
        this.shouldPlayAnim = shouldPlayAnim;
    }

    public void setErrorAction(View.OnClickListener action) {
        errorAction = action;
        if (errorView != null)
            errorView.setOnClickListener(action);
    }

    public void showProgressView() {
        if (progressView == null) {
            progressView = new ProgressBar(getContext());
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(progressView);
    }

    public void showErrorView() {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setText(android.R.string.httpErrorBadUrl);
            errorView.setOnClickListener(errorAction);
            addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(errorView);
    }

    public void showErrorView(String message) {
        showErrorView();
        errorView.setText(message);
    }

    public void setEmptyAction(View.OnClickListener action) {
        emptyAction = action;
        if (emptyView != null)
            emptyView.setOnClickListener(action);
    }

    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setOnClickListener(emptyAction);
            addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(emptyView);
    }

    public void showEmptyView(String message) {
        showEmptyView();
        emptyView.setText(message);
    }

    public void showContentView() {
        show(null);
    }


    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == progressView || child == errorView || child == emptyView;
            child.setVisibility(state == null ? (isState ? GONE : VISIBLE) : (child == state ? VISIBLE : GONE));
        }
    }
}
