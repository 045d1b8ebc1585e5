/*
 * Immutable pair of a session id and a read timestamp, both set once in the constructor.
 */
package com.chat.kit.sdk.msg.model;

/**
 * ClassName MessageReceipt
 */
public class MessageReceipt {
    // 会话 id
    private String sessionId;

    // 已读时间戳
    private long time;

    public MessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
