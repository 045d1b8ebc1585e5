/*
 * Computes where along the anchor's width a TooltipView's arrow sits. calculateArrowMidPoint picks
 * the spot from the tooltip's arrow alignment and offset. The Right and Left variants place the
 * arrow 1.4 arrow widths in from one edge.
 */
package com.cytetor.quavovo.view;

import android.graphics.RectF;
import android.view.View;

/**
 * Helper class for calculating arrow alignment point based on its enums.
 */

public final class ArrowAlignmentHelper {
    public static float calculateArrowMidPoint(TooltipView tooltipView, RectF anchorViewRect) {
        float arrowMidPoint = 0;

        int offset = tooltipView.getAlignmentOffset();

        // With an anchor 200 wide, START gives 50 with no offset, or else the offset itself.
        // CENTER gives 100. END gives 150, or 200 minus the offset. Any other alignment leaves 0.
        switch (tooltipView.getArrowAlignment()) {
            case START:
                arrowMidPoint = offset == 0 ? anchorViewRect.width() / 4 : offset;
                break;
            case CENTER:
                arrowMidPoint = anchorViewRect.width() / 2;
                // Only a positive offset is rejected; a negative one is ignored.
                if (offset > 0) {
                    throw new IllegalArgumentException("Offsets are not support when the tooltip arrow is anchored in the middle of the view.");
                }
                break;
            case  END:
                arrowMidPoint = anchorViewRect.width();
                arrowMidPoint -= offset == 0 ? anchorViewRect.width() / 4 : offset;
                break;
            case ANCHORED_VIEW:
                arrowMidPoint = anchorViewRect.width() / 2;
                if (tooltipView.getAnchoredViewId() != -1) {
                    // Requires the tooltip's parent to be a View. The midpoint moves by the
                    // distance between the anchored view's centre and the tooltip's centre, with
                    // the half widths using integer division.
                    View anchoredView = ((View) tooltipView.getParent()).findViewById(tooltipView.getAnchoredViewId());
                    arrowMidPoint += anchoredView.getX() + anchoredView.getWidth() / 2 - tooltipView.getX() - tooltipView.getWidth() / 2;
                }
                break;
            default:
                break;
        }
        return arrowMidPoint;
    }

    public static float calculateArrowMidPointRight(TooltipView tooltipView, RectF anchorViewRect) {
        float arrowMidPoint;
        // Measured from zero: a width of 200 and an arrow width of 20 give 172. The Left variant
        // starts from the rect's left edge instead.
        arrowMidPoint =anchorViewRect.width()-tooltipView.getArrowWidth()*1.4f;
        return arrowMidPoint;
    }
    public static float calculateArrowMidPointLeft(TooltipView tooltipView, RectF anchorViewRect) {
        float arrowMidPoint;
        arrowMidPoint =anchorViewRect.left+tooltipView.getArrowWidth()*1.4f;
        return arrowMidPoint;
    }
}
