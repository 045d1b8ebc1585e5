// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMMessage): a message of elements; each side keeps its own copy.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong();
    private static final Random RANDOM = new Random();

    private final List<TIMElem> elements;
    private String msgId;
    private long seq;
    private long timestamp;
    String sender;
    boolean self;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;

    public TIMMessage() {
        elements = new ArrayList<>();
        seq = SEQ.incrementAndGet();
        timestamp = System.currentTimeMillis() / 1000;
        msgId = seq + "-" + timestamp + "-" + (RANDOM.nextInt(90000) + 10000);
    }

    /** The receiver's copy: same id, time and elements, seen from the other side. */
    TIMMessage copyForReceiver() {
        // The copy shares the sender's element list and element objects, so image lists that
        // upload fills in show on both sides; with the IM SDK, the receiver's device builds
        // objects of its own.
        TIMMessage copy = new TIMMessage(elements);
        copy.msgId = msgId;
        copy.seq = seq;
        copy.timestamp = timestamp;
        copy.sender = sender;
        copy.self = false;
        copy.status = TIMMessageStatus.SendSucc;
        return copy;
    }

    private TIMMessage(List<TIMElem> elements) {
        this.elements = elements;
    }

    /** Returns 0 when the element was added, 1 when it was refused. */
    public int addElement(TIMElem elem) {
        if (elem == null || elem.getType() == TIMElemType.Invalid) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long timestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    List<TIMElem> elements() {
        return elements;
    }
}
