/*
 * An immutable tooltip description made only through its Builder: anchor, root, message and
 * position are fixed when the builder is created, and the other values start from the builder's
 * defaults, some of which have setters. ToolTipsManager reads everything through the getters to
 * build the bubble's TextView and to place it against the anchor.
 */
package com.ralberen.kernel.tips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tooltip description: the message, the anchor view it points at and the root view it is drawn
 * in, where it sits (position, align, offsets) and how it looks.
 */
public class ToolTip {

    /**
     * ToolTipsManager places any code other than BELOW, LEFT_TO and RIGHT_TO above the anchor.
     */
    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    public static final int POSITION_LEFT_TO = 3;
    public static final int POSITION_RIGHT_TO = 4;

    /**
     * Horizontal alignment used only above or below the anchor: CENTER centers the bubble on the
     * anchor, LEFT lines up the left edges, RIGHT the right edges.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Text gravity inside the bubble; ToolTipsManager treats an unknown value as left.
     */
    public static final int GRAVITY_CENTER = 0;
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_RIGHT = 2;

    private final Context mContext;
    private final View mAnchorView;
    /**
     * The bubble is added to this view group and positioned in its coordinates.
     */
    private final ViewGroup mRootViewGroup;
    private final String mMessage;
    private final int mPosition;
    private final int mAlign;
    /**
     * Pixel offsets added after the position has been computed, for every position.
     */
    private final int mOffsetX;
    private final int mOffsetY;
    /**
     * ARGB color of the bubble's rounded background.
     */
    private final int mBackgroundColor;
    private final float mTextSize;
    private final int mTextGravity;

    private ToolTip(Builder builder) {
        mContext = builder.mContext;
        mAnchorView = builder.mAnchorView;
        mRootViewGroup = builder.mRootViewGroup;
        mMessage = builder.mMessage;
        mPosition = builder.mPosition;
        mAlign = builder.mAlign;
        mOffsetX = builder.mOffsetX;
        mOffsetY = builder.mOffsetY;
        mBackgroundColor = builder.mBackgroundColor;
        mTextSize = builder.mTextSize;
        mTextGravity = builder.mTextGravity;
    }

    public Context getContext() {
        return mContext;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public ViewGroup getRootView() {
        return mRootViewGroup;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getAlign() {
        return mAlign;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getTextGravity() {
        return mTextGravity;
    }

    public static class Builder {
        private final Context mContext;
        private final View mAnchorView;
        private final ViewGroup mRootViewGroup;
        private final String mMessage;
        private final int mPosition;
        private int mAlign = ALIGN_CENTER;
        private int mOffsetX;
        private int mOffsetY;
        private int mBackgroundColor = 0xFF4D4D4D;
        /**
         * Read as sp by ToolTipsManager.
         */
        private float mTextSize = 14;
        private int mTextGravity = GRAVITY_LEFT;

        /**
         * Nothing is checked here; with a null anchor or root, ToolTipsManager.show returns null
         * and shows nothing.
         */
        public Builder(Context context, View anchorView, ViewGroup root, String message, int position) {
            mContext = context;
            mAnchorView = anchorView;
            mRootViewGroup = root;
            mMessage = message;
            mPosition = position;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        /**
         * In sp.
         */
        public Builder setTextSize(float size) {
            mTextSize = size;
            return this;
        }

        /**
         * Takes one of the GRAVITY_ codes above, not an android.view.Gravity value.
         */
        public Builder setGravity(int gravity) {
            mTextGravity = gravity;
            return this;
        }

        /**
         * The values are copied into the new ToolTip, so later setter calls on this builder don't
         * change a tooltip already built.
         */
        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
