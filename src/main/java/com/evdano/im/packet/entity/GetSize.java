/*
 * Plain holder of a version number, a Device and base width, height and score values. It computes
 * nothing from them. Every numeric field is 0 until set, so an unset size reads as 0 by 0.
 */
package com.evdano.im.packet.entity;

/**
 * Size of a whiteboard surface, sent to and read from the other side.
 */
public class GetSize {

    private int version;
    /**
     * null until set; a reader must check it before use.
     */
    private Device device;
    private int basewidth;
    private int baseheight;
    private int basescore;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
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

    public int getBasescore() {
        return basescore;
    }

    public void setBasescore(int basescore) {
        this.basescore = basescore;
    }
}
