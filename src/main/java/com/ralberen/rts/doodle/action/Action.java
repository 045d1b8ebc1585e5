/*
 * Abstract base for a drawable action that holds a color, a stroke size and start and stop points;
 * subclasses draw it on a canvas and update it on move.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
    protected int color = Color.BLACK;
    protected int size;
    protected float startX,startY, stopX, stopY;

    /**
     * Start and stop both begin at the given point, so a new action spans zero length.
     */
    Action(float x, float y,int color, int size) {
        startX = x;
        startY = y;
        stopX = x;
        stopY = y;
        this.color = color;
        this.size = size;
    }

    public boolean isSequentialAction() {
        return false;
    }

    public void onStart(Canvas canvas){
        //Override me
    }

    public abstract void onDraw(Canvas canvas);

    public abstract void onMove(float tx,  float ty);

}
