/*
 * A horizontal tab bar built in code: each TabEntity becomes an equal-width vertical cell holding
 * an icon and a title, and the selected cell gets the select color and its selected icon. A thin
 * line along the top edge marks the current tab. When the tab changes after layout, a
 * ValueAnimator moves the line's left and right edges from the previous cell to the new one, and
 * onDraw paints whatever mIndicator holds. Taps call setCurrentTab and then the listener.
 * setTabData must be called before any tab appears.
 */
package com.ralberen.core.tabbar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Bottom tab bar of the home screen: one icon-and-title tab per TabEntity, with an indicator line
 * that slides from the last tab to the current one.
 */
public class CommonTabstrip extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Entry i always belongs to child i of mTabsContainer, since both are rebuilt together.
     */
    private final ArrayList<TabEntity> mTabEntitys = new ArrayList<TabEntity>();
    private final LinearLayout mTabsContainer;
    private int mCurrentTab;
    /**
     * Tab that was current before the latest setCurrentTab; the slide starts from its cell.
     */
    private int mLastTab;
    private OnTabSelectListener mListener;

    /**
     * The select color is used both for the selected title and for the indicator paint.
     */
    private int mTextSelectColor = Color.parseColor("#27B6F8");
    private int mTextUnselectColor = Color.parseColor("#999999");
    private final float mIndicatorHeight;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ValueAnimator mValueAnimator;
    /**
     * Start and end values of the animator; their edges are overwritten on each tab change instead
     * of making new objects.
     */
    private IndicatorPoint mCurrentP = new IndicatorPoint();
    private IndicatorPoint mLastP = new IndicatorPoint();

    public CommonTabstrip(Context context) {
        this(context, null);
    }

    public CommonTabstrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2dp converted to pixels; at density 3 this gives 6 px.
        mIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(mTextSelectColor);
        mValueAnimator = ValueAnimator.ofObject(new PointEvaluator(), mLastP, mCurrentP);
        mValueAnimator.addUpdateListener(this);
    }

    public void setTabData(ArrayList<TabEntity> tabEntitys) {
        // Null or empty input throws; otherwise the new list replaces the old one and all tab
        // views are rebuilt.
        if (tabEntitys == null || tabEntitys.size() == 0) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        mTabEntitys.clear();
        mTabEntitys.addAll(tabEntitys);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Old tab views and their click listeners are discarded before the rebuild.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mTabEntitys.size(); i++) {
            LinearLayout tabView = new LinearLayout(getContext());
            tabView.setOrientation(LinearLayout.VERTICAL);
            tabView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            TextView title = new TextView(getContext());
            title.setText(mTabEntitys.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            tabView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tabView.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // A final copy of i, so each listener keeps its own index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with tab 0 current, tapping tab 2 selects it and calls
                    // onTabSelect(2); tapping tab 2 again only calls onTabReselect(2).
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            mTabsContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // mCurrentTab survives a rebuild and is applied again; if the new list is shorter than
        // that index, no tab shows as selected.
        updateTabSelection(mCurrentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); ++i) {
            LinearLayout tabView = (LinearLayout) mTabsContainer.getChildAt(i);
            boolean isSelect = i == position;
            TabEntity entity = mTabEntitys.get(i);
            ImageView icon = (ImageView) tabView.getChildAt(0);
            TextView title = (TextView) tabView.getChildAt(1);
            title.setTextColor(isSelect ? mTextSelectColor : mTextUnselectColor);
            tabView.setSelected(isSelect);
            // URL icons are loaded into the ImageView by the entity itself; other entities give
            // resource ids.
            if (entity.hasUrlIcon()) {
                if (isSelect) {
                    entity.loadTabSelectIcon(icon);
                } else {
                    entity.loadTabUnSelectIcon(icon);
                }
            } else {
                icon.setImageResource(isSelect ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        // The old value is saved first, because the animation needs both cells.
        mLastTab = this.mCurrentTab;
        this.mCurrentTab = currentTab;
        updateTabSelection(currentTab);
        View lastTabView = mTabsContainer.getChildAt(mLastTab);
        View currentTabView = mTabsContainer.getChildAt(mCurrentTab);
        // Animates only when both indices have cells and the current cell has been laid out;
        // otherwise it just redraws, and onLayout later moves the line to the current cell.
        if (lastTabView != null && currentTabView != null && currentTabView.getWidth() > 0) {
            mLastP.left = lastTabView.getLeft();
            mLastP.right = lastTabView.getRight();
            mCurrentP.left = currentTabView.getLeft();
            mCurrentP.right = currentTabView.getRight();
            mValueAnimator.setObjectValues(mLastP, mCurrentP);
            // Each switch takes 250 ms; a switch during a running slide starts again from the
            // previous tab's cell, not from where the line is drawn at that moment.
            mValueAnimator.setDuration(250);
            mValueAnimator.start();
        } else {
            invalidate();
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is copied into mIndicator, which is all onDraw reads.
        IndicatorPoint p = (IndicatorPoint) animation.getAnimatedValue();
        mIndicator.left = p.left;
        mIndicator.right = p.right;
        invalidate();
    }

    private final IndicatorPoint mIndicator = new IndicatorPoint();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View currentTabView = mTabsContainer.getChildAt(mCurrentTab);
        // Skipped during a slide so that a layout pass doesn't make the line jump to its end
        // position.
        if (currentTabView != null && !mValueAnimator.isRunning()) {
            mIndicator.left = currentTabView.getLeft();
            mIndicator.right = currentTabView.getRight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the indicator has a positive width, for example before the first
        // layout.
        if (mIndicator.right > mIndicator.left) {
            canvas.drawRect(mIndicator.left, 0, mIndicator.right, mIndicatorHeight, mIndicatorPaint);
        }
    }
}
