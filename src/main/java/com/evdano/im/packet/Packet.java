/*
 * Base holder of the integer command code that every packet type shares; cmd is 0 until set.
 */
package com.evdano.im.packet;

/**
 * Whiteboard packet: the command code of a drawing step.
 */
public class Packet {

    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}
