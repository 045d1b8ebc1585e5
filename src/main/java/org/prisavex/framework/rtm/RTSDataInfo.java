package org.prisavex.framework.rtm;

import java.io.Serializable;

/**
 * Session descriptor handed to the lesson screen under KEY_RTS_DATA; implementers hold only
 * serializable state.
 */
public interface RTSDataInfo extends Serializable {
    String getChannelId();

    String getAccount();

    String getAccountName();

    String getExtra();
}
