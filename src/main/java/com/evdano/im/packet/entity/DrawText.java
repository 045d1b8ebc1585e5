/*
 * Holds one text item to draw on an image: image index, start position, message, float font size
 * and colour. It stands alone rather than extending Draw, and uses startx and starty as its
 * position instead of a current point.
 */
package com.evdano.im.packet.entity;

public class DrawText  {
    private int  imageidx;
    private int startx;
    private int starty;
    private String textmessage;
    private float fontsize;
    /**
     * No default, unlike DrawPen and BodyAction, so it stays null until set.
     */
    private String colorinfo;
    public String getColorinfo() {
        return colorinfo;
    }

    public void setColorinfo(String colorinfo) {
        this.colorinfo = colorinfo;
    }


    public float getFontsize() {
        return fontsize;
    }

    public void setFontsize(float fontsize) {
        this.fontsize = fontsize;
    }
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

    public String getTextmessage() {
        return textmessage;
    }

    public void setTextmessage(String textmessage) {
        this.textmessage = textmessage;
    }
    public int getImageidx() {
        return imageidx;
    }

    public void setImageidx(int imageidx) {
        this.imageidx = imageidx;
    }
}
