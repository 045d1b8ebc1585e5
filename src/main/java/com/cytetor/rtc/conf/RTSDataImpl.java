/*
 * Mutable holder for a channel id, account, account name and extra text, filled through setters
 * and read through the RTSDataInfo getters. Each field stays null until its setter runs, and the
 * getters return the stored reference without checks.
 */
package com.cytetor.rtc.conf;

import org.prisavex.framework.rtm.RTSDataInfo;

public class RTSDataImpl implements RTSDataInfo {

    /**
     * 频道号
     */
    private  String channelID;

    /**
     * 账号
     */
    private  String account;
    /**
     * 账号名称
     */
    private  String accountName;
    /**
     * 扩展数据
     */
    private String extra;

    @Override
    public String getChannelId() {
        return channelID;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getAccountName() {
        return accountName;
    } 

    @Override
    public String getExtra() {
        return extra;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The setter is spelled setChannelID while the getter is getChannelId; both use the same
     * channelID field.
     */
    public void setChannelID(String channelID) {
        this.channelID = channelID;
    } 
}
