/*
 * Constants naming the subtype codes passed to CustomAttachment constructors.
 */
package com.chat.kit.session.extension;

/**
 * 自定义消息子类型，请记得告知对方自定义消息结构体
 */
public interface CustomAttachmentType {
    int Sticker = 3;  // 贴图消息
}
