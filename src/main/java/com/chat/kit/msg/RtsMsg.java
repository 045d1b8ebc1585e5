/*
 * Plain holder of one call record: the account, message id, time, body, user and action, each with
 * a getter and setter. Nothing is checked or derived. The strings stay null and time stays 0 until
 * they are set.
 */
package com.chat.kit.msg;

/**
 * One row of the call record table: who, when and what happened to a call.
 */
public class RtsMsg {

    private String account;
    private String msgId;
    private long time;
    private String body;
    private String user;
    private String action;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
