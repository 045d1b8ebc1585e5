/*
 * Turns PCM buffers that arrive through the OnAudioPCMListener callback into AudioBufFrames on a
 * source pin, which KSYScreenStreamer connects to its audio filter chain.
 */
package drl.arch.record.kit;

import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SrcPin;

import java.nio.ByteBuffer;

/**
 * An audio source of the recorder: PCM handed to it goes out of its source pin as audio frames.
 */
public class AudioInputBase implements OnAudioPCMListener {
    private final SrcPin<AudioBufFrame> mSrcPin = new SrcPin<>();
    private AudioBufFormat mFormat;

    public SrcPin<AudioBufFrame> getSrcPin() {
        return mSrcPin;
    }

    @Override
    public void onAudioPCMAvailable(ByteBuffer buffer, long timeStampUs, int channelCount, int sampleSize, int sampleRate) {
        // A new format is announced before the first frame and whenever the channel count or
        // sample rate changes, for example mono 44100 to mono 48000; the sample size plays no part
        // in this check.
        if (mFormat == null || mFormat.channels != channelCount || mFormat.sampleRate != sampleRate) {
            mFormat = new AudioBufFormat(1, sampleRate, channelCount);
            mSrcPin.onFormatChanged(mFormat);
        }
        // Frames are dropped while nothing is connected, although the format is still tracked.
        if (mSrcPin.isConnected()) {
            mSrcPin.onFrameAvailable(new AudioBufFrame(mFormat, buffer, timeStampUs));
        }
    }

    public void release() {
        mSrcPin.disconnect(true);
    }
}
