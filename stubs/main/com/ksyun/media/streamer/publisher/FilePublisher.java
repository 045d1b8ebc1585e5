// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer.publisher): the encoder and muxer that writes a
// recording, a device here. It writes the file it is asked to record: a short header naming the stream settings,
// then the PCM audio it receives; no video is encoded. Like the SDK's muxer it still counts as recording after
// stop() (which ends the writing) until release() finishes the file.
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SinkPin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FilePublisher {
    private OutputStream out;
    private boolean stopped;
    private String url;
    private final SinkPin<AudioBufFrame> audioSink = new SinkPin<AudioBufFrame>() {
        @Override
        public void onFormatChanged(Object format) {
        }

        @Override
        public void onFrameAvailable(AudioBufFrame frame) {
            write(frame);
        }
    };

    public SinkPin<AudioBufFrame> getAudioSink() {
        return audioSink;
    }

    public synchronized boolean start(String url, String header) {
        try {
            File file = new File(url);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(header.getBytes(StandardCharsets.UTF_8));
            this.url = url;
            stopped = false;
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public String getUrl() {
        return url;
    }

    private synchronized void write(AudioBufFrame frame) {
        if (out == null || stopped || frame == null || frame.buf == null) {
            return;
        }
        ByteBuffer b = frame.buf.duplicate();
        byte[] data = new byte[b.remaining()];
        b.get(data);
        try {
            out.write(data);
        } catch (IOException e) {
            release();
        }
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized void release() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
