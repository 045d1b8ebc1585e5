package com.chat.kit.sdk.msg.model;

import com.chat.kit.msg.IMMessage;

/**
 * IM 消息过滤器，用于过滤不想接收的消息
 */
public interface IMMessageFilter {

    /**
     * 是否对此消息进行过滤
     * 
     * @param message
     *            消息
     * @return true: 对此消息进行过滤
     */
    public boolean shouldIgnore(IMMessage message);
}
