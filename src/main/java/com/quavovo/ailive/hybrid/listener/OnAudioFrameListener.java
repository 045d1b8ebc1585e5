/*
 * Callback for raw audio frame bytes and for Zego sound-level readings.
 */
package com.quavovo.ailive.hybrid.listener;

import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;

public interface OnAudioFrameListener {
    void onAudioFrame(byte[] data);
    void onSoundLevel(ZegoSoundLevelInfo data);
}
