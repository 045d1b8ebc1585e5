/*
 * Adds a list of strings to the inherited command code; nothing here parses or checks the strings,
 * and data is null until set.
 */
package com.evdano.im.packet;

import java.util.List;

/**
 * Several packets, each as its JSON string, sent under one command.
 */
public class ListPacket extends Packet {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
