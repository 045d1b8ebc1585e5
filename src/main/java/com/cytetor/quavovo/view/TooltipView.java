/*
 * Holds the arrow settings that a tooltip layout reads through the getters. Both constructors only
 * pass their arguments through to TextView.
 */
package com.cytetor.quavovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text bubble of a tooltip with an arrow: where the arrow sits along the anchor (or under the view
 * with anchoredViewId), its offset and its width.
 */
public class TooltipView extends TextView {

    public enum ArrowAlignment {
        START, CENTER, END, ANCHORED_VIEW
    }

    /**
     * These fields are private and set nowhere in this class, so the getters return the initial
     * values: offset 0, CENTER alignment, NO_ID and width 0.
     */
    private int alignmentOffset;
    private ArrowAlignment arrowAlignment = ArrowAlignment.CENTER;
    private int anchoredViewId = NO_ID;
    private int arrowWidth;

    public TooltipView(Context context) {
        super(context);
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAlignmentOffset() {
        return alignmentOffset;
    }

    public ArrowAlignment getArrowAlignment() {
        return arrowAlignment;
    }

    public int getAnchoredViewId() {
        return anchoredViewId;
    }

    public int getArrowWidth() {
        return arrowWidth;
    }
}
