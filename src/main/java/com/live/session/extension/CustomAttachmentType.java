/*
 * Holds the int type codes for custom attachments; sticker uses 3.
 */
package com.live.session.extension;

/** 自定义消息类型 */
public interface CustomAttachmentType {
    int Sticker = 3; //贴图消息类型
}
