/*
 * Callbacks reporting when the player at an index starts or ends playback.
 */
package com.quavovo.ailive.player;

/**
 * 监听播放器播放回调
 */
public interface OnPlayerListener {

    void onPlayerStart(int playIndex);
    void onPlayerEnd(int playIndex);
}
