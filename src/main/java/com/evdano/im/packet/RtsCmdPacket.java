/*
 * Pairs the inherited command code with a BodyAction payload; the class only stores it and returns
 * it, and data is null until set.
 */
package com.evdano.im.packet;

import com.evdano.im.packet.entity.BodyAction;

/**
 * Received whiteboard packet; every command is read into the flat BodyAction.
 */
public class RtsCmdPacket extends Packet {

    private BodyAction data;

    public BodyAction getData() {
        return data;
    }

    public void setData(BodyAction data) {
        this.data = data;
    }
}
