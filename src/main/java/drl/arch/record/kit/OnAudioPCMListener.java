/*
 * Receives PCM audio buffers with a microsecond timestamp, channel count, sample size and sample
 * rate.
 */
package drl.arch.record.kit;

import java.nio.ByteBuffer;

public interface OnAudioPCMListener {
    void onAudioPCMAvailable(ByteBuffer buffer, long timeStampUs, int channelCount, int sampleSize, int sampleRate);
}
