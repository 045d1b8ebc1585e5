/*
 * A contract for a screen recorder: callers set capture and encoding options, start recording into
 * a file path, forward their activity results, and feed audio through connected AudioInputBase
 * sources. KSYScreenStreamer implements it by asking for screen capture consent in startRecord and
 * starting the file only in onActivityResult, so the options set before that point are the ones
 * used.
 */
package drl.arch.record;

import android.content.Intent;
import android.view.View;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;

import drl.arch.record.kit.AudioInputBase;
import drl.arch.record.kit.OnScreenCaptureListener;

/**
 * A screen recorder: it records the screen and the audio given to it into a file.
 */
public interface RecordPresenter {

    void setOnScreenCaptureListener(OnScreenCaptureListener listener);

    void setTargetFps(int fps);

    void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate);

    void setAudioKBitrate(int audioKBitrate);

    void setTargetResolution(int resolution);

    void setEncodeMethod(int encodeMethod);

    void setVideoCodecId(int codecId);

    void setVideoEncodeScene(int scene);

    void setVideoEncodeProfile(int profile);

    void setAudioChannels(int channels);

    void setAudioSampleRate(int sampleRate);

    void setIsLandspace(boolean isLandspace);

    void updateLandspace(View view);

    void startRecord(String path);

    void stopRecord();

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isFileRecording();

    AudioFilterMgt getAudioFilterMgt();

    void connectAudioInput(AudioInputBase input);

    void disconnectAudioInput(AudioInputBase input, boolean release);
}
