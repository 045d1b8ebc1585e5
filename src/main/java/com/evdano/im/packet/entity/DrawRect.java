/*
 * Adds a start point and a stop point to the fields inherited from DrawPen and stores all values
 * as given.
 */
package com.evdano.im.packet.entity;

/**
 * Rectangle or ellipse: its start and end corners, with the pen of DrawPen.
 */
public class DrawRect extends DrawPen {

    /**
     * Coordinates are plain ints with no ordering rule, so stop may lie left of or above start;
     * nothing here normalizes them.
     */
    private int startx;
    private int starty;
    private int stopx;
    private int stopy;

    public int getStartx() {
        return startx;
    }

    public void setStartx(int startx) {
        this.startx = startx;
    }

    public int getStarty() {
        return starty;
    }

    public void setStarty(int starty) {
        this.starty = starty;
    }

    public int getStopx() {
        return stopx;
    }

    public void setStopx(int stopx) {
        this.stopx = stopx;
    }

    public int getStopy() {
        return stopy;
    }

    public void setStopy(int stopy) {
        this.stopy = stopy;
    }
}
