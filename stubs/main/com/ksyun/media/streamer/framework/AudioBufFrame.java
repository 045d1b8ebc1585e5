// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer.framework): one PCM audio frame.
package com.ksyun.media.streamer.framework;

import java.nio.ByteBuffer;

public class AudioBufFrame {
    public AudioBufFormat format;
    public ByteBuffer buf;
    public long pts;

    public AudioBufFrame(AudioBufFormat format, ByteBuffer buf, long pts) {
        this.format = format;
        this.buf = buf;
        this.pts = pts;
    }
}
