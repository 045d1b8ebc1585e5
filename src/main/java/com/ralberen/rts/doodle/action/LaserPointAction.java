/*
 * Action that draws a supplied bitmap with its top-left corner at the current point; moving
 * relocates that point rather than extending a stroke.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LaserPointAction extends Action {
    private Bitmap bitmap;

    public LaserPointAction(Float x, Float y) {
        super(x, y, Color.RED, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(canvas != null) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(size);
            // Nothing is drawn until setBitmap supplies an image.
            if (bitmap != null)
                canvas.drawBitmap(bitmap, startX, startY, paint);
        }
    }

    @Override
    public void onMove(float mx, float my) {
        // Only the start point follows the move; the stop point stays where the action was
        // created.
        startX = mx;
        startY = my;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
