/*
 * Text message whose no-argument constructor sets MsgType.text and a fresh id from
 * StringUtil.get32UUID.
 */
package com.chat.kit.msg;

import com.ralberen.common.util.string.StringUtil;

public class TextMessage extends UMessage {

    public TextMessage() {
        super(MsgType.text);
        setMsgId(StringUtil.get32UUID());
    }

    /**
     * Leaves the message id unset, so FileMessage and ImageMessage, which build through this
     * constructor, get no id from this class.
     */
    public TextMessage(int msgtype) {
        super(msgtype);
    }
}
