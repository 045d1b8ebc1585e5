/*
 * Serializable accessor contract for channel id, time tag, extra, session id and account.
 */
package com.norravo.entity;

import java.io.Serializable;

public interface RTSDataInfo extends Serializable {
    String getChannelId();
    long getTimeTag();
    String getExtra();
    String getLocalSessionId();
    String getAccount();
}
