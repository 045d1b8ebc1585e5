/*
 * Base holder for a drawing point on an image: the image index and the current x and y. DrawPen
 * extends it with stroke style.
 */
package com.evdano.im.packet.entity;

public class Draw {
    private int  imageidx;
    private int nowx;
    private int nowy;
    public int getImageidx() {
        return imageidx;
    }

    public void setImageidx(int imageidx) {
        this.imageidx = imageidx;
    }


    public int getNowx() { return nowx;}
    public void setNowx(int nowx) {
        this.nowx = nowx;
    }

    public int getNowy() {
        return nowy;
    }
    public void setNowy(int nowy) {
        this.nowy = nowy;
    }

}
