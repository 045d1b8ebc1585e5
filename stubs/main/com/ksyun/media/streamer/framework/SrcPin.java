// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer.framework): the output end of a pipeline link; it
// passes format changes and frames on to the sink pins connected to it.
package com.ksyun.media.streamer.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SrcPin<T> {
    private final List<SinkPin<T>> sinks = new CopyOnWriteArrayList<>();
    private Object format;

    public void connect(SinkPin<T> sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
            if (format != null) {
                sink.onFormatChanged(format);
            }
        }
    }

    public boolean isConnected() {
        return !sinks.isEmpty();
    }

    public void onFormatChanged(Object format) {
        this.format = format;
        for (SinkPin<T> sink : sinks) {
            sink.onFormatChanged(format);
        }
    }

    public void onFrameAvailable(T frame) {
        for (SinkPin<T> sink : sinks) {
            sink.onFrameAvailable(frame);
        }
    }

    public void disconnect(boolean recursive) {
        for (SinkPin<T> sink : sinks) {
            sink.onDisconnect(recursive);
        }
        sinks.clear();
    }

    public void disconnect(SinkPin<T> sink, boolean recursive) {
        if (sink != null && sinks.remove(sink)) {
            sink.onDisconnect(recursive);
        }
    }
}
