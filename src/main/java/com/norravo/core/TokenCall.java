/*
 * Receives an asynchronously produced key or token. The type says which kind was produced.
 */
package com.norravo.core;

/**
 * 动态key/信令token回调
 */

public interface TokenCall {
    // callVoucher 的 type 取值
    int TYPE_DYNAMIC_KEY_5 = 1;
    int TYPE_DYNAMIC_KEY_4 = 2;
    int TYPE_SIGNALING_TOKEN = 3;
    int TYPE_SIGNALING_TOKEN_LOCAL = 4;
    /**
     * An alias for TYPE_DYNAMIC_KEY_4, so both report type 2 and cannot be told apart.
     */
    int TYPE_DYNAMIC_KEY_4_LOCAL = TYPE_DYNAMIC_KEY_4;
    int TYPE_ALL = 5;

    void callVoucher(int type, String dynamicKey);
}
