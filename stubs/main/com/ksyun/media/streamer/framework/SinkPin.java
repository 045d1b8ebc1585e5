// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer.framework): the input end of a pipeline link.
package com.ksyun.media.streamer.framework;

public abstract class SinkPin<T> {
    public abstract void onFormatChanged(Object format);

    public abstract void onFrameAvailable(T frame);

    public void onDisconnect(boolean recursive) {
    }
}
