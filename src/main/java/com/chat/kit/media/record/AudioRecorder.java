/*
 * Contract for an audio recorder: start a recording, complete or cancel it, release resources,
 * report whether recording is running and the current microphone amplitude. It also declares a
 * default maximum recording length of 120 seconds.
 */
package com.chat.kit.media.record;

public interface AudioRecorder {

    /**
     * 开始录音
     */
    void startRecord();

    /**
     * 录音完成
     */
    void completeRecord(boolean cancel);

    /**
     * 释放资源
     */
    void destroyAudioRecorder();

    /**
     * 是否正在录音
     */
    boolean isRecording();

    /**
     * 停止录音后的处理
     */
    void handleEndRecord(boolean fileExists, final int recordTime);

    /**
     * 录音时的麦克风振幅
     */
    int getCurrentRecordMaxAmplitude();

    /**
     * 录音最大时长，单位s
     */
    int DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = 120;
}
