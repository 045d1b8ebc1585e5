/*
 * Contract for a view drawn on a canvas at horizontal offset x.
 */
package org.prisavex.framework.slideback;

import android.graphics.Canvas;

public interface ISlideView {
    void onDraw(Canvas canvas, float x);

    boolean scrollVertical();

    int getWidth();

    int getHeight();
}
