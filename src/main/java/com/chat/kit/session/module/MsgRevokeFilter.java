/*
 * Returns true for a message that cannot be revoked.
 */
package com.chat.kit.session.module;

import com.chat.kit.msg.IMMessage;

/**
 * Tells which messages may not be revoked.
 */
public interface MsgRevokeFilter {

    boolean shouldIgnore(IMMessage message);
}
