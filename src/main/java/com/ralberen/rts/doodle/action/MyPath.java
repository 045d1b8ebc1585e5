/*
 * A freehand stroke: every onMove adds a segment to one Path, which onDraw strokes with round caps
 * and joins, and the last point is also kept as the stop point.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Freehand stroke through every point it is moved to.
 */
public class MyPath extends Action {

    private final Path path = new Path();
    private final Paint paint = new Paint();

    public MyPath(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        path.moveTo(x, y);
        // This adds a segment at the start point, so the path has something to stroke before any
        // move arrives.
        path.lineTo(x, y);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean isSequentialAction() {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMove(float tx, float ty) {
        path.lineTo(tx, ty);
        stopX = tx;
        stopY = ty;
    }
}
