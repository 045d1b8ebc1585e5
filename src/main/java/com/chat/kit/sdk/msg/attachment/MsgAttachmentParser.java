/*
 * Serializable parser that turns a JSON string into a message attachment object.
 */
package com.chat.kit.sdk.msg.attachment;

import com.chat.kit.msg.attachment.MsgAttachment;

import java.io.Serializable;

/**
 * 自定义消息附件解析器接口
 */
public interface MsgAttachmentParser extends Serializable {

    MsgAttachment parse(String json);
}
