/*
 * Outlined circle whose radius follows the drag: onMove stores the latest point and onDraw
 * measures its distance from the start.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Circle outline around the start point through the point it is moved to.
 */
public class MyCircle extends Action {

    private final Paint paint = new Paint();

    public MyCircle(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is the straight distance: start (10,10) and stop (13,14) give hypot(3,4) = 5.
        canvas.drawCircle(startX, startY, (float) Math.hypot(stopX - startX, stopY - startY), paint);
    }

    @Override
    public void onMove(float tx, float ty) {
        stopX = tx;
        stopY = ty;
    }
}
