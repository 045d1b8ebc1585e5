/*
 * Each anchor has at most one bubble. show builds a TextView from a ToolTip, adds it to the
 * tooltip's root view, measures it, positions it next to the anchor and pops it in, recording it
 * in a map under the anchor's id. A tap or findAndDismiss removes the map entry at once, plays the
 * pop-out, and only at its end detaches the view and calls the listener. clear detaches every
 * bubble at once, with no animation and no listener call.
 */
package com.ralberen.kernel.tips;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows tooltips as bubbles in their root view, one per anchor view; a tap on a bubble closes it.
 */
public class ToolTipsManager {

    private static final int DEFAULT_ANIM_DURATION = 400;

    public interface TipListener {
        /**
         * byUser is true for a tap on the bubble and false for findAndDismiss.
         */
        void onTipDismissed(View view, int anchorViewId, boolean byUser);
    }

    /**
     * Bubbles keyed by anchorId; an entry lasts from show until a dismiss starts or clear runs.
     */
    private final Map<Integer, View> mTipsMap = new HashMap<>();
    private final TipListener mListener;

    public ToolTipsManager() {
        this(null);
    }

    public ToolTipsManager(TipListener listener) {
        mListener = listener;
    }

    public View show(ToolTip toolTip) {
        final View anchor = toolTip.getAnchorView();
        if (anchor == null || toolTip.getRootView() == null) {
            return null;
        }
        int anchorId = anchorId(anchor);
        // Showing again for the same anchor returns the bubble already shown and ignores the new
        // ToolTip's settings.
        if (mTipsMap.containsKey(anchorId)) {
            return mTipsMap.get(anchorId);
        }
        final TextView tipView = createTipView(toolTip);
        ViewGroup root = toolTip.getRootView();
        root.addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The bubble is measured before placing because placement needs its size; the width is
        // capped at the root's width, or at a large bound when the root has not been laid out yet.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // UNSPECIFIED lets the bubble be as tall as its text needs.
        tipView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        place(tipView, toolTip);
        mTipsMap.put(anchorId, tipView);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(anchor, true);
            }
        });
        // The bubble is already in the map, so a tap or findAndDismiss during the pop-in finds it.
        AnimationUtils.popup(tipView, DEFAULT_ANIM_DURATION).start();
        return tipView;
    }

    private TextView createTipView(ToolTip toolTip) {
        TextView tipView = new TextView(toolTip.getContext());
        tipView.setText(toolTip.getMessage());
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, toolTip.getTextSize());
        // Maps ToolTip's GRAVITY_ codes to android.view.Gravity; anything else becomes left.
        int gravity = toolTip.getTextGravity() == ToolTip.GRAVITY_CENTER ? Gravity.CENTER
                : toolTip.getTextGravity() == ToolTip.GRAVITY_RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        tipView.setGravity(gravity);
        // 8dp in pixels, used both as padding and as corner radius; at density 2 this is 16 px.
        int padding = (int) (8 * toolTip.getContext().getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.getBackgroundColor());
        background.setCornerRadius(padding);
        tipView.setBackground(background);
        return tipView;
    }

    /**
     * Places the bubble next to the anchor, both in the root's coordinates.
     */
    private void place(View tipView, ToolTip toolTip) {
        Coordinates anchor = new Coordinates(toolTip.getAnchorView());
        Coordinates root = new Coordinates(toolTip.getRootView());
        // Example: an anchor at left 300 and top 500 inside a root at 0 and 100 gives left 300 and
        // top 400; with an anchor 200 wide and a bubble 120 wide, CENTER gives x = 300 + (200 -
        // 120) / 2 = 340.
        int left = anchor.left - root.left;
        int top = anchor.top - root.top;
        int anchorWidth = anchor.right - anchor.left;
        int anchorHeight = anchor.bottom - anchor.top;
        int tipWidth = tipView.getMeasuredWidth();
        int tipHeight = tipView.getMeasuredHeight();
        float x;
        float y;
        switch (toolTip.getPosition()) {
            // Side positions center the bubble vertically on the anchor and ignore the alignment.
            case ToolTip.POSITION_LEFT_TO:
                x = left - tipWidth;
                y = top + (anchorHeight - tipHeight) / 2f;
                break;
            case ToolTip.POSITION_RIGHT_TO:
                x = left + anchorWidth;
                y = top + (anchorHeight - tipHeight) / 2f;
                break;
            default:
                if (toolTip.getAlign() == ToolTip.ALIGN_LEFT) {
                    x = left;
                } else if (toolTip.getAlign() == ToolTip.ALIGN_RIGHT) {
                    x = left + anchorWidth - tipWidth;
                } else {
                    x = left + (anchorWidth - tipWidth) / 2f;
                }
                // In this branch every position but BELOW, ABOVE included, puts the bubble's
                // bottom edge on the anchor's top edge.
                y = toolTip.getPosition() == ToolTip.POSITION_BELOW ? top + anchorHeight : top - tipHeight;
                break;
        }
        tipView.setX(x + toolTip.getOffsetX());
        tipView.setY(y + toolTip.getOffsetY());
    }

    /**
     * Closes the bubble of this anchor, if one is shown.
     */
    public boolean findAndDismiss(View anchorView) {
        // Returns false for a null anchor or when no bubble is shown for it; the listener gets
        // byUser false.
        return anchorView != null && dismiss(anchorView, false);
    }

    private boolean dismiss(final View anchorView, final boolean byUser) {
        final int anchorId = anchorId(anchorView);
        // Removed before the animation, so a second tap or call during the pop-out returns false
        // and the listener fires only once.
        final View tipView = mTipsMap.remove(anchorId);
        if (tipView == null) {
            return false;
        }
        AnimationUtils.popout(tipView, DEFAULT_ANIM_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching waits for the animation end so the pop-out stays visible; the view is
                // removed from whatever ViewGroup holds it at that point.
                if (tipView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                }
                if (mListener != null) {
                    mListener.onTipDismissed(anchorView, anchorId, byUser);
                }
            }
        }).start();
        return true;
    }

    public void clear() {
        // The values are copied first because the map's values view would be empty after clearing.
        List<View> tips = new ArrayList<>(mTipsMap.values());
        mTipsMap.clear();
        for (View tipView : tips) {
            if (tipView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tipView.getParent()).removeView(tipView);
            }
        }
    }

    private int anchorId(View anchorView) {
        // A view without an id falls back to its identity hash, so id-less anchors are kept apart
        // by instance, while two anchors with the same id share one bubble.
        return anchorView.getId() != View.NO_ID ? anchorView.getId() : System.identityHashCode(anchorView);
    }
}
