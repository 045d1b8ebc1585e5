// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
