package org.prisavex.framework.rtm;

/**
 * Receives the signalling messages that arrive over the IM route instead of RTM.
 */
public interface OnSpareListener {
    void onSpareMessage(String fromAccount, byte[] data);
}
