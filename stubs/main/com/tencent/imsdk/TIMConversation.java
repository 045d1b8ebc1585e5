// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMConversation): a conversation of the logged-in user with one peer.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMManager manager;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager manager, TIMConversationType type, String peer) {
        this.manager = manager;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    TIMManager getManager() {
        return manager;
    }

    /** Sends to the peer; the message is kept in both sides' history, and waits for a peer that is offline. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMCloud.send(this, msg, true, callBack);
    }

    /** Sends only to a peer that is online now; nothing is kept. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMCloud.send(this, msg, false, callBack);
    }

    /** Marks the conversation read up to msg (null: all of it). */
    public void setReadMessage(TIMMessage msg, TIMCallBack callBack) {
        TIMCloud.setRead(this, msg, callBack);
    }
}
