/*
 * Builds IMMessageImpl instances through static factories, one or more per message kind. Each
 * factory sets the session id as the sender account, the session type, a MsgType code, a direction
 * and a MsgStatus, then returns the result as IMMessage. Factories that take no direction argument
 * mark the message MsgDirection.Out and MsgStatus.draft. Overloads that take time, direction and
 * status let the caller rebuild messages in other states. Only the image factory builds an
 * attachment itself; the custom factory stores one supplied by the caller.
 */
package com.chat.kit.msg;

import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.attachment.MsgAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.msg.impl.IMMessageImpl;

import java.io.File;

public class MessageBuilder {

    /******************************* 消息构建器 *********************************/

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        // Stamps the current clock time. The sessionId argument goes into the from-account field,
        // which is how every factory here addresses a message.
        IMMessageImpl message = new IMMessageImpl();
        message.setContent(text);
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.text);
        message.setTime(System.currentTimeMillis());
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);
        return message;
    }

    /**
     * Same as the three-argument form, but takes the caller's time and direction and fixes the
     * status at MsgStatus.success rather than draft. Passing MsgDirection.In (1) yields an
     * incoming text that is already successful.
     */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text, long time,
                                              int direction) {
        IMMessageImpl message = new IMMessageImpl();
        message.setContent(text);
        message.setTime(time);
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.text);
        message.setMsgDirectionEnum(direction);
        message.setMsgStatusEnum(MsgStatus.success);
        return message;
    }


    /**
     * Lets the caller choose the status as well; picstatus is stored as the message's MsgStatus
     * code.
     */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text, long time,
                                               int direction, int picstatus) {
        IMMessageImpl message = new IMMessageImpl();
        message.setContent(text);
        message.setTime(time);
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.text);
        message.setMsgDirectionEnum(direction);
        message.setMsgStatusEnum(picstatus);
        return message;
    }

    /**
     * Only this text overload and the image factories pass an explicit msgid to the IMMessageImpl
     * constructor; the others use its no-argument constructor.
     */
    public static IMMessage createTextMessage(String msgid,String sessionId, SessionTypeEnum sessionType, String text, long time,
                                               int direction, int picstatus) {
        IMMessageImpl message = new IMMessageImpl(msgid);
        message.setContent(text);
        message.setTime(time);
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.text);
        message.setMsgDirectionEnum(direction);
        message.setMsgStatusEnum(picstatus);
        return message;
    }

    /**
     * Passes a null ext to the full overload, so the resulting image message has null content.
     */
    public static IMMessage createImageMessage(String msgid,String sessionId, SessionTypeEnum sessionType, int direction, long time, String path, int status, int widh, int height) {
        return createImageMessage(msgid,sessionId, sessionType, direction,  time, path, status, null, widh, height);
    }


    /**
     * 创建图片消息
     *
     * @param sessionId
     * @param sessionType
     * @param path
     * @return
     */
    public static IMMessage createImageMessage(String msgid,String sessionId, SessionTypeEnum sessionType, int direction, long time, String path, int status, String ext, int widh, int height) {
        IMMessageImpl message = new IMMessageImpl(msgid);
        // The ext string becomes the message content; it is not stored as attachment data.
        message.setContent(ext);
        message.setFromAccount(sessionId);
        message.setTime(time);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.image);


        MsgAttachment attachment  = null;
        // An attachment is built only when path is non-null. With a null path no attachment is set
        // here, and the width and height arguments are not stored anywhere.
        if(path!=null) {

            // The same path fills both the local path and the URL. For path /sdcard/a.jpg at 640
            // by 480, the attachment gets path = url = /sdcard/a.jpg, width 640 and height 480.
            attachment = new ImageAttachment();
            ((ImageAttachment) attachment).setWidth(widh);
            ((ImageAttachment) attachment).setHeight(height);
            ((ImageAttachment) attachment).setPath(path);
            ((ImageAttachment) attachment).setUrl(path);

            message.setAttachment(attachment);
        }


        // Direction and status come straight from the caller rather than defaulting to an outgoing
        // draft.
        message.setMsgDirectionEnum(direction);
        message.setMsgStatusEnum(status);
        return message;
    }

    /**
     * 创建语音消息
     *
     * @param sessionId
     * @param sessionType
     * @param audioFile
     * @param duration
     * @return
     */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File audioFile, long duration) {
        IMMessageImpl message = new IMMessageImpl();
        // Content holds the audio file's path string, as returned by File.toString().
        message.setContent(audioFile.toString());
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.audio);
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);
        return message;

    }

    /**
     * 创建文件类型消息
     *
     * @param sessionId
     * @param sessionType
     * @param filePath
     * @param fileName
     * @return
     */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File filePath, String fileName) {
        IMMessageImpl message = new IMMessageImpl();
        // The given file name becomes the message content.
        message.setContent(fileName);
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.file);
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);

        return message;
    }

    /**
     * 创建提示消息
     *
     * @param sessionId
     * @param sessionType
     * @return
     */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        // Tip messages get no content and no attachment here.
        IMMessageImpl message = new IMMessageImpl();
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.tip);
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);
        return message;
    }

    /**
     * 自定义消息
     *
     * @param sessionId
     * @param sessionType
     * @param content
     * @param attachment
     * @return
     */

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        IMMessageImpl message = new IMMessageImpl();
        message.setFromAccount(sessionId);
        message.setContent(content);
        // The caller's attachment is stored as given.
        message.setAttachment(attachment);
        message.setSessionTypeEnum(sessionType);
        message.setMsgTypeEnum(MsgType.custom);
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);
        return message;
    }

    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        // Produces a text-typed message with no content, stamped with the caller's time.
        IMMessageImpl message = new IMMessageImpl();
        message.setFromAccount(sessionId);
        message.setSessionTypeEnum(sessionType);
        message.setTime(time);
        message.setMsgTypeEnum(MsgType.text);
        message.setMsgDirectionEnum(MsgDirection.Out);
        message.setMsgStatusEnum(MsgStatus.draft);
        return message;
    }

    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType){
        // Only the source message's time and type are copied; content and attachment are not
        // copied here. The new message is addressed to sessionId and starts as an outgoing draft.
        IMMessageImpl forwardMessage = new IMMessageImpl();
        forwardMessage.setFromAccount(sessionId);
        forwardMessage.setSessionTypeEnum(sessionType);
        forwardMessage.setTime(message.getTime());
        forwardMessage.setMsgTypeEnum(message.getMsgType());
        forwardMessage.setMsgDirectionEnum(MsgDirection.Out);
        forwardMessage.setMsgStatusEnum(MsgStatus.draft);
        return forwardMessage;
    }




    private static IMMessageImpl initSendMessage(String sessionId,SessionTypeEnum sessionType) {

        return null;
    }



}
