// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoliveroom.entity;

public class ZegoExtPrepSet {
    public boolean encode;
    public int sampleRate;
    public int channel;
    public int samples;
}
