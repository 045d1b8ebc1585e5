/*
 * Returns true for a message that is to be left out of forwarding.
 */
package com.chat.kit.session.module;

import com.chat.kit.msg.IMMessage;

/**
 * Tells which messages may not be forwarded.
 */
public interface MsgForwardFilter {

    boolean shouldIgnore(IMMessage message);
}
