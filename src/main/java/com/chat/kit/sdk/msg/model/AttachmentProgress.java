/*
 * Immutable report of how much of a message's attachment has been transferred out of its total,
 * keyed by the message uuid. A caller that turns it into a fraction has to handle a total of 0.
 */
package com.chat.kit.sdk.msg.model;

/**
 * Transfer progress of the attachment of the message with this id.
 */
public class AttachmentProgress {

    private final String uuid;

    private final long transferred;

    private final long total;

    public AttachmentProgress(String uuid, long transferred, long total) {
        this.uuid = uuid;
        this.transferred = transferred;
        this.total = total;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
