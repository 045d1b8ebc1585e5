package com.norravo.observer;

/**
 * Join result callbacks; failures report the channel and an error code.
 */
public interface ChannelJoinObserver {

    void onChannelJoined(String channelName);

    void onChannelUserJoined(String account, int uid);

    void onChannelJoinFailed(String channelName,int ecode);

}
