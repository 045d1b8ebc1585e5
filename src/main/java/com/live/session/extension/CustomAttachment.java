/*
 * Base for custom message attachments. Subclasses in this package fix an int type code through the
 * constructor.
 */
package com.live.session.extension;

import com.chat.kit.msg.attachment.MsgAttachment;

/** 自定义消息的附件 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
