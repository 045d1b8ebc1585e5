package org.prisavex.framework.rtm;

/**
 * Receives the tokens a token task fetched; value[0] is the token.
 */
public interface OnTokenListener {
    void callVoucher(int tokenType, String[] value);
}
