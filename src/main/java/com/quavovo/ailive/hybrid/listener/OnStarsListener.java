/*
 * Callback that reports a changed stars value together with a count.
 */
package com.quavovo.ailive.hybrid.listener;

public interface OnStarsListener {
    void onStarsChange(int value,int count);
}
