/*
 * Generic packet: the command code plus a payload of any type T, null until set.
 */
package com.evdano.im.packet;

/**
 * Whiteboard packet with the entity of its command.
 */
public class RtsPacket<T> extends Packet {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
