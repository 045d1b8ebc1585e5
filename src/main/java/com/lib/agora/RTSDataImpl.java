/*
 * Settable implementation of RTSDataInfo. The channel ID answers both getLocalSessionId and
 * getChannelId, getTimeTag always returns 0, and each field stays null until its setter is called.
 */
package com.lib.agora;

import com.norravo.entity.RTSDataInfo;

public class RTSDataImpl implements RTSDataInfo {
    /**
     * Backs both the session-ID and channel-ID getters.
     */
    private String channelID;
    private String account;
    private String extra;
    @Override
    public String getLocalSessionId() {
        return channelID;
    }

    @Override
    public String getChannelId() {
        return channelID;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public long getTimeTag() {
        return 0;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
}
