package org.prisavex.framework.rtm;

/**
 * Receives RTM peer and channel messages.
 */
public interface OnRtmMessageListener {
    void onRtmReceiveMessage(String account, int msgType, String msgContent);

    void onRtmReceiveChannelMessage(String channelId, String account, int msgType, String msgContent);
}
