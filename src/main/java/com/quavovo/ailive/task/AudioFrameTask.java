/*
 * Carries one audio frame to up to two listeners when run. The frame listener gets the raw bytes,
 * and the record listener also gets the sample rate, channel count and bit depth given at
 * construction.
 */
package com.quavovo.ailive.task;

import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;

public class AudioFrameTask implements Runnable {
    private OnAudioFrameListener listener;
    private OnAudioRecordListener recordListener;
    private byte[] frame;
    private int mSampleRate;
    private int mChannelCount;
    private int mBitDepth;

    /**
     * With this constructor the record listener stays null, so run calls only the frame listener.
     */
    public AudioFrameTask(OnAudioFrameListener listener, byte[] data) {
        this.listener = listener;
        this.frame = data;
    }

    public AudioFrameTask(OnAudioFrameListener listener, OnAudioRecordListener recordListener, int mSampleRate, int mChannelCount, int mBitDepth, byte[] frame) {
        this.listener = listener;
        this.recordListener = recordListener;
        this.mSampleRate = mSampleRate;
        this.mChannelCount = mChannelCount;
        this.mBitDepth = mBitDepth;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onAudioFrame(frame);
        }
        if (recordListener != null) {
            recordListener.onAudioRecordFrameMic(frame, mSampleRate, mChannelCount, mBitDepth);
        }

        // Clearing both listeners after the first run makes any later run a no-op and releases the
        // references.
        listener = null;
        recordListener = null;
    }
}
