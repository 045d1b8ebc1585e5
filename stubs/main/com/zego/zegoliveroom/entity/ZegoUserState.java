// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): entity.
package com.zego.zegoliveroom.entity;

public class ZegoUserState {
    public String userID;
    public String userName;
    /** 1 added, 2 deleted. */
    public int updateFlag;
    /** 1 anchor, 2 audience. */
    public int roomRole;

    @Override
    public String toString() {
        return userID + "/" + userName + "/" + updateFlag + "/" + roomRole;
    }
}
