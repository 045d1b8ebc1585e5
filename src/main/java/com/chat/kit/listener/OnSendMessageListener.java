/*
 * Callback that receives typed text content and an isRobot flag when a text message is sent.
 */
package com.chat.kit.listener;

public interface OnSendMessageListener {

    /**
     * 文本消息，点击发送
     */
    void onSendMessage(String content, boolean isRobot);
}
