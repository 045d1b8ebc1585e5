/*
 * Callback contract that lets a listener gate room-message sending and receive each ZegoMsg that
 * is sent.
 */
package com.quavovo.ailive.engine.listener;

import com.quavovo.ailive.engine.ZegoMsg;

public interface OnSendMessageListener {
    boolean enableSendRoomMessage();
    void onSendRoomMessage(ZegoMsg messageInfo);
}
