/*
 * An ellipse-outline shape: onMove only records the far corner, and onDraw fits the oval into the
 * box spanned by the start point and that corner.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Ellipse outline inside the box between the start point and the point it is moved to.
 */
public class MyOval extends Action {

    private final Paint paint = new Paint();

    public MyOval(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // min and max put the box in order, so dragging up or left also works: start (100,80) and
        // stop (40,20) give the box 40,20 to 100,80.
        canvas.drawOval(new RectF(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX), Math.max(startY, stopY)), paint);
    }

    @Override
    public void onMove(float tx, float ty) {
        stopX = tx;
        stopY = ty;
    }
}
