// Stand-in for Tencent IM SDK (com.tencent.imsdk.ext.message.TIMConversationExt): the local history of a conversation.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCloud;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than lastMsg (null: the newest ones), newest first. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMCloud.localMessages(conversation, count, lastMsg, callBack);
    }
}
