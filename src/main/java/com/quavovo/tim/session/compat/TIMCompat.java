/*
 * Converts lists of Tencent IM SDK TIMMessage objects into the chat kit's message types. Each of
 * the three converters walks the list in order and inspects only the first element of each
 * message. A text element gives one result, and an image element gives one result per
 * Original-type image; any other element type gives nothing. toIMMessage also covers the user's
 * own sent or unsent messages, inIMMessage builds TextMessage and ImageMessage objects stamped
 * with the current account, and incomingIMMessage serves the dialog fragment's live batches. A
 * null input list yields an empty list.
 */
package com.quavovo.tim.session.compat;

import android.text.TextUtils;

import com.chat.kit.ChatKit;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.ralberen.common.util.media.BitmapDecoder;
import com.ralberen.kernel.util.L;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.util.StringCompat;

public class TIMCompat
{
  /**
   * Output follows input order, but one input can yield zero, one or several outputs, so indices
   * don't line up between the two lists.
   */
  public static final List<IMMessage> toIMMessage(List<TIMMessage> timMessages)
  {
    List<IMMessage> messages = new ArrayList();
    if (timMessages == null) {
      return messages;
    }
    int size = timMessages.size();
    for (int i = 0; i < size; i++)
    {
      TIMMessage timMessage = timMessages.get(i);
      
      // The value is 1 for messages from others and 0 for own messages, and it is passed to the
      // builders unchanged.
      int direction = !timMessage.isSelf() ? 1 : 0;
      if (timMessage.getElementCount() > 0)
      {
        TIMElem elem = timMessage.getElement(0);
        
        TIMElemType type = elem.getType();
        if (type == TIMElemType.Text)
        {
          TIMTextElem textelem = (TIMTextElem)elem;
          
          IMMessage message = null;
          int mtype = 0;
          String honorid = "";
          
          L.i("TIMCompat", StringCompat.string(new Object[] { "Status:", 
            timMessage.status(), ",text:", textelem.getText() }));
          // mtype is 2 once the SDK reports SendSucc, 3 for an own message in any other status,
          // and 4 for someone else's message not in SendSucc. For example, an own message whose
          // status is not SendSucc gets 3.
          if (timMessage.status() == TIMMessageStatus.SendSucc) {
            mtype = 2;
          } else if (timMessage.isSelf()) {
            mtype = 3;
          } else {
            mtype = 4;
          }
          // For own messages the conversation peer becomes the session id. The sender is used only
          // as a fallback when no conversation is attached.
          if (timMessage.isSelf())
          {
            TIMConversation conversation = timMessage.getConversation();
            if (conversation != null) {
              honorid = conversation.getPeer();
            } else {
              honorid = timMessage.getSender();
            }
          }
          else
          {
            honorid = timMessage.getSender();
          }
          // The timestamp is multiplied by 1000 to match the millisecond times the dialog fragment
          // sets with System.currentTimeMillis; for example, 42 becomes 42000.
          message = MessageBuilder.createTextMessage(timMessage.getMsgId(), 
            honorid, SessionTypeEnum.P2P, textelem.getText(), 
            timMessage.timestamp() * 1000L, direction, mtype);
          // Only mtype 3 messages keep the SDK message attached.
          // TMessageDialogFragment.resendMessage reads it back through getMessage and passes it on
          // with setObjMessage.
          if (mtype == 3) {
            message.setMessage(timMessage);
          }
          messages.add(message);
        }
        else if (type == TIMElemType.Image)
        {
          TIMImageElem imageelem = (TIMImageElem)elem;
          String body = null;
          
          int mtype = 0;
          if (timMessage.status() == TIMMessageStatus.SendSucc) {
            mtype = 2;
          } else if (timMessage.isSelf()) {
            // unsent own image: keep the local file path
            body = imageelem.getPath();
            mtype = 3;
          } else {
            mtype = 4;
          }
          ArrayList<TIMImage> imagelist = imageelem.getImageList();
          // With no image list, the message is kept only when a local path was captured above,
          // which means an own message with mtype 3 and a non-empty path; otherwise it is dropped.
          if ((imagelist == null) || (imagelist.size() <= 0))
          {
            if (!TextUtils.isEmpty(body))
            {
              String honorid = "";
              if (timMessage.isSelf())
              {
                TIMConversation conversation = timMessage.getConversation();
                if (conversation != null) {
                  honorid = conversation.getPeer();
                } else {
                  honorid = timMessage.getSender();
                }
              }
              else
              {
                honorid = timMessage.getSender();
              }
              // The size defaults to 0 by 0, and when a path exists both values come from
              // BitmapDecoder.decodeBound on that file.
              int[] ibound = { 0, 0 };
              if (body != null) {
                ibound = BitmapDecoder.decodeBound(body);
              }
              IMMessage message = MessageBuilder.createImageMessage(
                timMessage.getMsgId(), honorid, SessionTypeEnum.P2P, direction, 
                timMessage.timestamp() * 1000L, body, mtype, ibound[0], ibound[1]);
              if (mtype == 3) {
                message.setMessage(timMessage);
              }
              messages.add(message);
            }
          }
          else
          {
            // Every list entry is scanned, but only Original-type entries produce a message, using
            // the SDK's width and height cast to int.
            for (int j = 0; j < imagelist.size(); j++)
            {
              TIMImage timage = imagelist.get(j);
              String honorid = "";
              if (timMessage.isSelf())
              {
                TIMConversation conversation = timMessage.getConversation();
                if (conversation != null) {
                  honorid = conversation.getPeer();
                } else {
                  honorid = timMessage.getSender();
                }
              }
              else
              {
                honorid = timMessage.getSender();
              }
              if (timage.getType() == TIMImageType.Original)
              {
                String uri = timage.getUrl();
                // For an own unsent image, the local path replaces the server URL as the message
                // body.
                if (!TextUtils.isEmpty(body)) {
                  uri = body;
                }
                IMMessage message = MessageBuilder.createImageMessage(
                  timMessage.getMsgId(), honorid, SessionTypeEnum.P2P, 
                  direction, timMessage.timestamp() * 1000L, uri, mtype, 
                  (int)timage.getWidth(), (int)timage.getHeight());
                if (mtype == 3) {
                  message.setMessage(timMessage);
                }
                messages.add(message);
              }
            }
          }
        }
      }
    }
    return messages;
  }
  
  /**
   * Unlike toIMMessage, every result is marked MsgDirection.In and given the current ChatKit
   * account, whoever the sender is. No status or mtype is computed, and the timestamp is scaled by
   * 1000 as above.
   */
  public static final List<UMessage> inIMMessage(List<TIMMessage> timMessages)
  {
    List<UMessage> messages = new ArrayList();
    if (timMessages == null) {
      return messages;
    }
    int size = timMessages.size();
    for (int i = 0; i < size; i++)
    {
      TIMMessage timMessage = timMessages.get(i);
      if (timMessage.getElementCount() > 0)
      {
        TIMElem elem = timMessage.getElement(0);
        TIMElemType type = elem.getType();
        if (type == TIMElemType.Text)
        {
          TIMTextElem textelem = (TIMTextElem)elem;
          
          TextMessage message = new TextMessage();
          message.setFrom(timMessage.getSender());
          message.setAccount(ChatKit.getAccount());
          message.setBody(textelem.getText());
          message.setMsgId(timMessage.getMsgId());
          message.setTime(timMessage.timestamp() * 1000L);
          message.setMsgDirection(MsgDirection.In);
          messages.add(message);
        }
        else if (type == TIMElemType.Image)
        {
          TIMImageElem imageelem = (TIMImageElem)elem;
          ArrayList<TIMImage> imagelist = imageelem.getImageList();
          // This creates one ImageMessage per Original-type entry with its URL as the body; no
          // width or height is copied.
          for (int j = 0; j < imagelist.size(); j++)
          {
            TIMImage timage = imagelist.get(j);
            if (timage.getType() == TIMImageType.Original)
            {
              ImageMessage message = new ImageMessage();
              message.setFrom(timMessage.getSender());
              message.setAccount(ChatKit.getAccount());
              message.setBody(timage.getUrl());
              message.setMsgId(timMessage.getMsgId());
              message.setTime(timMessage.timestamp() * 1000L);
              message.setMsgDirection(MsgDirection.In);
              messages.add(message);
            }
          }
        }
      }
    }
    return messages;
  }
  
  /**
   * Called from TMessageDialogFragment.onNewMessages. Every result gets the fixed mtype 4, and the
   * peer is always the sender, unlike toIMMessage, which resolves the conversation peer for own
   * messages.
   */
  public static final List<IMMessage> incomingIMMessage(List<TIMMessage> timMessages)
  {
    List<IMMessage> messages = new ArrayList();
    if (timMessages == null) {
      return messages;
    }
    int size = timMessages.size();
    for (int i = 0; i < size; i++)
    {
      
      TIMMessage timMessage = timMessages.get(i);
      new TIMMessageExt(timMessage);
      
      int direction = !timMessage.isSelf() ? 1 : 0;
      if (timMessage.getElementCount() > 0)
      {
        TIMElem elem = timMessage.getElement(0);
        TIMElemType type = elem.getType();
        if (type == TIMElemType.Text)
        {
          TIMTextElem textelem = (TIMTextElem)elem;
          // This text builder overload takes no message id, unlike the image builder below and the
          // text builder used in toIMMessage.
          IMMessage message = MessageBuilder.createTextMessage(
            timMessage.getSender(), SessionTypeEnum.P2P, textelem.getText(), 
            timMessage.timestamp() * 1000L, direction, 4);
          
          messages.add(message);
        }
        else if (type == TIMElemType.Image)
        {
          TIMImageElem imageelem = (TIMImageElem)elem;
          ArrayList<TIMImage> imagelist = imageelem.getImageList();
          for (int j = 0; j < imagelist.size(); j++)
          {
            TIMImage timage = imagelist.get(j);
            if (timage.getType() == TIMImageType.Original)
            {
              IMMessage message = MessageBuilder.createImageMessage(
                timMessage.getMsgId(), timMessage.getSender(), 
                SessionTypeEnum.P2P, direction, timMessage.timestamp() * 1000L, 
                timage.getUrl(), 4, (int)timage.getWidth(), (int)timage.getHeight());
              
              messages.add(message);
            }
          }
        }
        else if (type == TIMElemType.Face) {}
      }
    }
    return messages;
  }
  
  public static final void deleteIMMessage() {}
}
