/*
 * Callbacks for joining a channel, another user joining, and a join failure with an error code.
 */
package org.prisavex.framework.rtm;

public interface OnChannelJoinListener {

    void onChannelJoined(String channelName);

    void onChannelUserJoined(String account, int uid);

    void onChannelJoinFailed(String channelName,int ecode);

}
