// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer.filter.audio): the audio filter chain, with no
// filters set it passes frames straight through.
package com.ksyun.media.streamer.filter.audio;

import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;

public class AudioFilterMgt {
    private final SrcPin<AudioBufFrame> srcPin = new SrcPin<>();
    private final SinkPin<AudioBufFrame> sinkPin = new SinkPin<AudioBufFrame>() {
        @Override
        public void onFormatChanged(Object format) {
            srcPin.onFormatChanged(format);
        }

        @Override
        public void onFrameAvailable(AudioBufFrame frame) {
            srcPin.onFrameAvailable(frame);
        }
    };

    public SinkPin<AudioBufFrame> getSinkPin() {
        return sinkPin;
    }

    public SrcPin<AudioBufFrame> getSrcPin() {
        return srcPin;
    }
}
