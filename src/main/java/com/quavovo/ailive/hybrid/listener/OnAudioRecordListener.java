/*
 * Callback for recorded audio frames: the bytes, their length, sample rate and channel count,
 * delivered through two separate methods.
 */
package com.quavovo.ailive.hybrid.listener;

public interface OnAudioRecordListener {
    void onAudioRecordFrame(byte[] data,int length,int sampleRate,int channels);
    void onAudioRecordFrameMic(byte[] data,int length,int sampleRate,int channels);
}
