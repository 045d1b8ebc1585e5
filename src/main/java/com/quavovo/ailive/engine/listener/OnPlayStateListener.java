/*
 * Callback contract that reports, as one boolean for each side, whether local and remote playback
 * is running.
 */
package com.quavovo.ailive.engine.listener;

public interface OnPlayStateListener {
    void onLocalPlayStateUpdate(boolean isPlaying);
    void onRemotePlayStateUpdate(boolean isPlaying);
}
