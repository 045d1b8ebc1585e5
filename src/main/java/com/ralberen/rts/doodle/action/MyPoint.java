/*
 * A filled dot shape: onDraw draws a circle at the start point whose diameter equals the pen size,
 * and onMove records stop points that onDraw does not read.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A dot at the start point, as wide as the pen.
 */
public class MyPoint extends Action {

    private final Paint paint = new Paint();

    public MyPoint(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is half the size, so a size of 10 gives a dot 10 pixels across.
        canvas.drawCircle(startX, startY, size / 2f, paint);
    }

    @Override
    public void onMove(float tx, float ty) {
        stopX = tx;
        stopY = ty;
    }
}
