/*
 * Adds pen width and a colour string to the point in Draw; the colour starts with the same default
 * string as BodyAction.
 */
package com.evdano.im.packet.entity;

public class DrawPen  extends  Draw{
    private int penwidth;
    private String colorinfo = "#ffff0000";
    public String getColorinfo() {return colorinfo;}
    public void setColorinfo(String colorinfo) {
        this.colorinfo = colorinfo;
    }
    public int getPenwidth() {
        return penwidth;
    }
    public void setPenwidth(int penwidth) {
        this.penwidth = penwidth;
    }

}
