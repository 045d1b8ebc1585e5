// Stand-in for Agora's raw-data plugin (io.agora.rtc.plugin.rawdata): hands the engine's raw audio, read from the
// shared buffers, to the observers.
package io.agora.rtc.plugin.rawdata;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only record and mixed frames reach observers in this stub, and playback and before-mixing
 * callbacks are never made, unlike the Agora plugin, which forwards all four kinds of audio frame.
 */
public class MediaDataObserverPlugin implements MediaPreProcessing.ProgressCallback {
    private static final int BUFFER_LENGTH = 3840;
    private static MediaDataObserverPlugin sInstance;

    public final ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(3110400);
    public final ByteBuffer byteBufferAudioRecord = ByteBuffer.allocateDirect(BUFFER_LENGTH);
    public final ByteBuffer byteBufferAudioPlay = ByteBuffer.allocateDirect(BUFFER_LENGTH);
    public final ByteBuffer byteBufferBeforeAudioMix = ByteBuffer.allocateDirect(BUFFER_LENGTH);
    public final ByteBuffer byteBufferAudioMix = ByteBuffer.allocateDirect(BUFFER_LENGTH);
    private final List<MediaDataAudioObserver> audioObservers = new CopyOnWriteArrayList<>();

    public static synchronized MediaDataObserverPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new MediaDataObserverPlugin();
        }
        return sInstance;
    }

    public static synchronized void unInstance() {
        sInstance = null;
    }

    public void addAudioObserver(MediaDataAudioObserver observer) {
        if (!audioObservers.contains(observer)) {
            audioObservers.add(observer);
        }
    }

    public void removeAudioObserver(MediaDataAudioObserver observer) {
        audioObservers.remove(observer);
    }

    public void removeAllBuffer() {
        audioObservers.clear();
    }

    private static byte[] read(ByteBuffer buffer, int length) {
        byte[] data = new byte[length];
        buffer.rewind();
        buffer.get(data, 0, length);
        return data;
    }

    @Override
    public void onRecordAudioFrame(int audioFrameType, int samples, int bytesPerSample, int channels, int samplesPerSec, long renderTimeMs, int bufferLength) {
        byte[] data = read(byteBufferAudioRecord, bufferLength);
        for (MediaDataAudioObserver o : audioObservers) {
            o.onRecordAudioFrame(data, audioFrameType, samples, bytesPerSample, channels, samplesPerSec, renderTimeMs, bufferLength);
        }
    }

    @Override
    public void onMixedAudioFrame(int audioFrameType, int samples, int bytesPerSample, int channels, int samplesPerSec, long renderTimeMs, int bufferLength) {
        byte[] data = read(byteBufferAudioMix, bufferLength);
        for (MediaDataAudioObserver o : audioObservers) {
            o.onMixedAudioFrame(data, audioFrameType, samples, bytesPerSample, channels, samplesPerSec, renderTimeMs, bufferLength);
        }
    }
}
