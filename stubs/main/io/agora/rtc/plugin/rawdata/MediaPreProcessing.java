// Stand-in for Agora's raw-data plugin (io.agora.rtc.plugin.rawdata): the native hook into the engine, a device
// here. It keeps the buffers and the callback it is given; the stand-in engine hands it no frames.
package io.agora.rtc.plugin.rawdata;

import java.nio.ByteBuffer;

public class MediaPreProcessing {
    private static final long START = System.currentTimeMillis();
    private static ProgressCallback callback;
    private static ByteBuffer videoCapture, audioRecord, audioPlay, beforeAudioMix, audioMix;

    public interface ProgressCallback {
        void onRecordAudioFrame(int audioFrameType, int samples, int bytesPerSample, int channels, int samplesPerSec, long renderTimeMs, int bufferLength);

        void onMixedAudioFrame(int audioFrameType, int samples, int bytesPerSample, int channels, int samplesPerSec, long renderTimeMs, int bufferLength);
    }

    public static synchronized void setCallback(ProgressCallback cb) {
        callback = cb;
    }

    public static synchronized void setVideoCaptureByteBuffer(ByteBuffer buffer) {
        videoCapture = buffer;
    }

    public static synchronized void setAudioRecordByteBuffer(ByteBuffer buffer) {
        audioRecord = buffer;
    }

    public static synchronized void setAudioPlayByteBuffer(ByteBuffer buffer) {
        audioPlay = buffer;
    }

    public static synchronized void setBeforeAudioMixByteBuffer(ByteBuffer buffer) {
        beforeAudioMix = buffer;
    }

    public static synchronized void setAudioMixByteBuffer(ByteBuffer buffer) {
        audioMix = buffer;
    }

    /** The engine clock in milliseconds. */
    public static double getCurtimeMs() {
        return System.currentTimeMillis() - START;
    }

    public static synchronized void releasePoint() {
        callback = null;
        videoCapture = audioRecord = audioPlay = beforeAudioMix = audioMix = null;
    }
}
