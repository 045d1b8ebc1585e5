/*
 * Callback for room traffic: command messages from a given user, batches of ZegoRoomMessage
 * entries, media side info and mixed-stream user data, each identified by a room or stream id.
 */
package com.quavovo.ailive.hybrid.listener;

import com.zego.zegoliveroom.entity.ZegoRoomMessage;

public abstract interface OnRoomMessageListener {

    public abstract void onNewCommandMessage(String roomId, String fromUserId, String content);

    public abstract void onNewMessage(String roomId, ZegoRoomMessage[] messages);

    public abstract void onRecvMediaSideInfo(String streamId, String content);

    public abstract void onRecvMixStreamUserData(String streamId, String content);
}
