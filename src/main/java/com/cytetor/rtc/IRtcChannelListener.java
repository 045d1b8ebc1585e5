/*
 * Callbacks for real-time channel events: joining or rejoining a channel, other users joining,
 * muting audio or going offline, and errors.
 */
package com.cytetor.rtc;

public interface IRtcChannelListener {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserMuteAudio(int uid, boolean mute);

    void onUserOffline(int uid, int reason);

    void onError(int error);
}
