// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String streamID;
    public String userID;
    public String userName;
    public int streamNID;
}
