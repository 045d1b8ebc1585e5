/*
 * Mutable data holder whose fields cover three kinds of drawing action, grouped under the existing
 * section comments: a stroke (start and current point, pen width, colour string, image index), a
 * score mark (base score, base size, total and count) and a text item (message, font size, stop
 * point). Nothing links the groups to one another; a sender fills only the group it needs and the
 * rest keep their defaults. Every field is read and written through a plain getter and setter pair
 * with no checks.
 */
package com.evdano.im.packet.entity;

public class BodyAction  {
    /* 线*/
    private int version = 2;
    private int startx;
    private int starty;
    private int nowx;
    private int nowy;
    private int penwidth;
    /**
     * Same default colour string as DrawPen; DrawText has no default and starts null.
     */
    private String colorinfo = "#ffff0000";
    /**
     * Index of the image the action applies to, as in Draw and DrawText.
     */
    private int imageidx;
    /* 分数*/
    private int basescore;
    private int basewidth;
    private int baseheight;
    private int totalscore;
    private int scorenum;
    /* 文字*/
    private String textmessage;
    private float fontsize;
    /**
     * Stop point of a text item; the text's start point reuses startx and starty from the stroke
     * group.
     */
    private int stopx;
    private int stopy;
    public String getColorinfo() {
        return colorinfo;
    }

    public void setColorinfo(String colorinfo) {
        this.colorinfo = colorinfo;
    }
    public int getPenwidth() {
        return penwidth;
    }

    public void setPenwidth(int penwidth) {
        this.penwidth = penwidth;
    }



    public int getImageidx() {
        return imageidx;
    }

    public void setImageidx(int imageidx) {
        this.imageidx = imageidx;
    }


    public int getNowx() {
        return nowx;
    }

    public void setNowx(int nowx) {
        this.nowx = nowx;
    }

    public int getNowy() {
        return nowy;
    }

    public void setNowy(int nowy) {
        this.nowy = nowy;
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

    public float getFontsize() {
        return fontsize;
    }

    public void setFontsize(float fontsize) {
        this.fontsize = fontsize;
    }



    public String getTextmessage() {
        return textmessage;
    }

    public void setTextmessage(String textmessage) {
        this.textmessage = textmessage;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBasescore() {
        return basescore;
    }

    public void setBasescore(int basescore) {
        this.basescore = basescore;
    }

    public int getBasewidth() {
        return basewidth;
    }

    public void setBasewidth(int basewidth) {
        this.basewidth = basewidth;
    }

    public int getBaseheight() {
        return baseheight;
    }

    public void setBaseheight(int baseheight) {
        this.baseheight = baseheight;
    }

    public int getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public int getScorenum() {
        return scorenum;
    }

    public void setScorenum(int scorenum) {
        this.scorenum = scorenum;
    }
}
