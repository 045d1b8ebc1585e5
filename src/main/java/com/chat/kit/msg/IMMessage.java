package com.chat.kit.msg;

import com.chat.kit.msg.attachment.MsgAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Common view of a chat message used by the UI and builders; implementations must be serializable.
 */
public interface IMMessage extends Serializable {

    /**
     * 获取消息ID
     *
     * @return 消息ID
     */
    String getMsgId();

    void setAttachment(MsgAttachment attachment);

    MsgAttachment getAttachment();

    String getFromNick();

    /**
     * 获取消息的发送账号
     *
     * @return 发送账号
     */
    String getFromAccount();

    void setFromAccount(String fromAccount);

    /**
     * 获取消息的会话ID
     *
     * @return 会话ID
     */
    String getSessionId();

    /**
     * 获取消息的发送时间
     *
     * @return 发送时间
     */
    long getTime();

    /**
     * 获取消息会话类型
     *
     * @return 消息会话类型
     */
    SessionTypeEnum getSessionType();


    /**
     * 判断两条消息是否相同
     *
     * @param message 待对比的消息
     */
    boolean isTheSame(final IMMessage message);

    /**
     * 消息内容
     *
     * @return 消息内容
     */
    String getContent();

    void setContent(String data);

    int getMsgType();

    /**
     * 获取消息方向
     *
     * @return 消息方向
     */
    int getDirect();

    void setDirect(int direct);

    /**
     * 获取消息当前的发送状态
     *
     * @return 状态
     */
    int getStatus();

    void setStatus(int status);

    /**
     * Takes an AttachStatus value, tracked apart from the message send status.
     */
    void setAttachStatus(int status);

    int getAttachStatus();

    /**
     * 获取消息附言
     *
     * @return 消息内容附言
     */
    Object getMessage();

    void setMessage(Object msg);

}
