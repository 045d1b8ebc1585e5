/*
 * A straight-line shape for the doodle board: one stroke Paint is built from the pen color and
 * width, and onDraw draws from the inherited start point to the last point given to onMove.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Straight line from the start point to the point it is moved to.
 */
public class MyLine extends Action {

    private final Paint paint = new Paint();

    public MyLine(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void onMove(float tx, float ty) {
        stopX = tx;
        stopY = ty;
    }
}
