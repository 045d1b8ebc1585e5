/*
 * Callbacks for joining a channel and for another user joining.
 */
package com.cytetor.rtc.listener;

/**
 * 简单的频道监听器
 */
public interface SimpleRtcChannelListener {
    void onRtcJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRtcUserJoined(int uid, int elapsed);
}
