package com.cytetor.quavovo.view;

import android.graphics.Canvas;

/**
 * Handler of the tooltip position update.
 */

interface ArrowLocation {

    /**
     * @param tooltipView this method will have access to the {@link TooltipView} which is going
     *                    to configure the arrow and body position.
     */
    void configureDraw(TooltipView tooltipView, Canvas canvas);
}
