// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    public int quality;
    public double pktLostRate;
}
