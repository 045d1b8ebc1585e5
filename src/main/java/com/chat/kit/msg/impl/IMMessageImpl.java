/*
 * Holds one chat message as plain mutable fields behind the IMMessage interface, with direct
 * getters and setters. Each constructor stamps the current time and assigns a message id, either
 * given by the caller or generated by StringUtil.get32UUID. The sender account also serves as the
 * session id. Direction and status each have two setters writing the same field.
 */
package com.chat.kit.msg.impl;

import android.text.TextUtils;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.attachment.MsgAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.ralberen.common.util.string.StringUtil;

/**
 * ClassName: IMMessageImpl
 */
public class IMMessageImpl implements IMMessage {

    private String msg;

    /**
     * getSessionId returns this same field, so setting the sender also sets the session id.
     */
    private String fromAccount;

    private String msgID;
    private long time;

    /**
     * Stays null until setSessionTypeEnum is called, because neither constructor sets it.
     */
    private SessionTypeEnum sessionTypeEnum;

    private int msgTypeEnum;

    private int msgDirectionEnum;

    private int msgStatusEnum;

    private MsgAttachment mMsgAttachment;

    private int mAttachStatus;

    /**
     * Holds an object of any type set through setMessage, returned as it is with no cast or check.
     */
    private Object messageObject;

    public IMMessageImpl() {
        time = System.currentTimeMillis();
        msgID = StringUtil.get32UUID();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one gets a generated id and msgID is
     * never left null here.
     */
    public IMMessageImpl(String messageId) {
        time = System.currentTimeMillis();
        if (TextUtils.isEmpty(messageId)) {
            msgID = StringUtil.get32UUID();
        } else {
            msgID = messageId;
        }
    }

    /**
     * Replaces the timestamp taken at construction; nothing else in this class changes time
     * afterwards.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getMsgId() {
        return msgID;
    }

    @Override
    public String getSessionId() {
        return fromAccount;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionTypeEnum;
    }

    @Override
    public int getMsgType() {
        return msgTypeEnum;
    }

    @Override
    public int getStatus() {
        return msgStatusEnum;
    }

    @Override
    public void setStatus(int msgStatusEnum) {
        this.msgStatusEnum = msgStatusEnum;
    }

    @Override
    public void setDirect(int direct) {
        this.msgDirectionEnum = direct;
    }

    @Override
    public int getDirect() {
        return msgDirectionEnum;
    }

    @Override
    public void setContent(String msg) {
        this.msg = msg;
    }

    @Override
    public String getContent() {
        return msg;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return false;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.mMsgAttachment = attachment;
    }

    @Override
    public MsgAttachment getAttachment() {
        return mMsgAttachment;
    }


    @Override
    public int getAttachStatus() {
        return mAttachStatus;
    }

    @Override
    public void setAttachStatus(int attachStatus) {
        this.mAttachStatus = attachStatus;
    }

    @Override
    public void setMessage(Object message) {
        messageObject = message;
    }

    @Override
    public Object getMessage() {
        return messageObject;
    }


    public void setMsgTypeEnum(int msgTypeEnum) {
        this.msgTypeEnum = msgTypeEnum;
    }

    /**
     * Writes the same field as setDirect, so whichever of the two is called last decides
     * getDirect.
     */
    public void setMsgDirectionEnum(int msgDirectionEnum) {
        this.msgDirectionEnum = msgDirectionEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    /**
     * Shares its field with setStatus; the later of the two calls decides what getStatus returns.
     */
    public void setMsgStatusEnum(int msgStatusEnum) {
        this.msgStatusEnum = msgStatusEnum;
    }
}
