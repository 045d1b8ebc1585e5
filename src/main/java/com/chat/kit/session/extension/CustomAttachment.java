/*
 * Abstract attachment base holding an integer subtype that subclasses fix through the
 * package-private constructor and callers read via getType.
 */
package com.chat.kit.session.extension;

import com.chat.kit.msg.attachment.MsgAttachment;

/**
 * 整合收发消息的附件基类。
 * <p/>
 * 如果要扩展自定义消息，请仿照这个类
 */
public abstract class CustomAttachment implements MsgAttachment {
    protected int type; // 消息子类型，根据此类型解析附件内容

    CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
