// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoliveroom.entity;

public class ZegoRoomMessage {
    public String fromUserID;
    public long messageID;
    public String content;
    public int messageCategory;
}
