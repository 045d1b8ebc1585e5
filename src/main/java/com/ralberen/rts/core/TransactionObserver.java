/*
 * Callback interface that receives a batch of RtsCmdPacket objects at once.
 */
package com.ralberen.rts.core;

import com.evdano.im.packet.RtsCmdPacket;

import java.util.List;

public interface TransactionObserver {

    public  void onPacketList(List<RtsCmdPacket> packetList);
}
