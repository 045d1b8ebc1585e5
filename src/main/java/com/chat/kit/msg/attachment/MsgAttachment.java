package com.chat.kit.msg.attachment;

import java.io.Serializable;

/**
 * ClassName MsgAttachment: 消息附件
 */
public interface MsgAttachment extends Serializable {
}
