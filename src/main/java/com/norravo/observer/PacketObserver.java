/*
 * Single-method sink that receives a Packet to be sent.
 */
package com.norravo.observer;

import com.evdano.im.packet.Packet;

public interface PacketObserver {

        public void sendPacket(Packet smsg);
}
