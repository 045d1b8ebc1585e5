/*
 * Runs one recording session on its own thread. It starts the AudioRecord, reads 100 ms frames and
 * passes each to an optional wav sink and to the listener. It stops when the Recorder's Control
 * asks, when the thread is interrupted or when the duration limit is reached. Control is the
 * shared state through which other threads request stop and pause, and the loop polls it on every
 * pass. Each session ends in onRecordStop or onRecordException, and in every case the AudioRecord
 * is released and the Recorder is told.
 */
package com.lanvatia.media;

import android.media.AudioRecord;

import com.lanvatia.aiengine.inner.AILog;

/**
 * 录音线程：读麦克风，按 100ms 分帧回调，保存 wav，到时长或被 stop 时结束
 */
class RecorderThread implements Runnable {

    /**
     * 外部对录音线程的控制请求
     */
    static class Control {
        private boolean stop = false;
        private boolean pause = false;

        /**
         * Clears both the stop and the pause request in one locked step.
         */
        synchronized void clearApply() {
            stop = false;
            pause = false;
        }

        synchronized void stop() {
            stop = true;
        }

        synchronized void pause() {
            pause = true;
        }

        synchronized void resume() {
            pause = false;
        }

        synchronized boolean isStop() {
            return stop;
        }

        synchronized boolean isPause() {
            return pause;
        }
    }

    private final Recorder mRecorder;
    private final RecordParam mParam;
    private final AudioRecord mAudioRecord;
    private final Recorder.Listener mListener;

    RecorderThread(Recorder recorder, RecordParam param, AudioRecord audioRecord, Recorder.Listener listener) {
        mRecorder = recorder;
        mParam = param;
        mAudioRecord = audioRecord;
        mListener = listener;
    }

    @Override
    public void run() {
        RecSave save = mParam.saveFile != null
                ? new RecSaveWav(mParam.saveFile, mParam.channel, mParam.sampleBytes, mParam.sampleRate) : null;
        int bytesPerSec = mParam.sampleRate * mParam.sampleBytes * mParam.channel;
        // Frames hold one tenth of a second: the default 16000 Hz × 2 bytes × 1 channel gives
        // 32000 bytes/s and 3200-byte frames, and 44100 Hz at 2 bytes gives 8820.
        byte[] frame = new byte[bytesPerSec / 10];
        long recorded = 0;
        boolean paused = false;
        try {
            mAudioRecord.startRecording();
            // Any state other than RECORDSTATE_RECORDING counts as failure, before the sink or the
            // listener is touched.
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                throw new RecorderException("start recording fail");
            if (save != null)
                save.begin();
            if (mListener != null)
                mListener.onRecordStart(mRecorder);
            while (!mRecorder._control.isStop() && !Thread.currentThread().isInterrupted()) {
                // Comparing with the local paused copy makes the pause and resume callbacks fire
                // once per change, not on every pass.
                if (mRecorder._control.isPause() != paused) {
                    paused = !paused;
                    if (mListener != null) {
                        if (paused)
                            mListener.onRecordPause(mRecorder);
                        else
                            mListener.onRecordResume(mRecorder);
                    }
                }
                int n = mAudioRecord.read(frame, 0, frame.length);
                if (n < 0)
                    throw new RecorderException("AudioRecord.read() fail " + n);
                // Reading goes on while paused, but those samples are dropped: not saved, not
                // delivered and not counted toward the duration.
                if (paused || n == 0)
                    continue;
                // The next read reuses the frame buffer, so each delivered frame gets its own
                // array of exactly n bytes.
                byte[] out = new byte[n];
                System.arraycopy(frame, 0, out, 0, n);
                if (save != null)
                    save.append(out, n);
                if (mListener != null)
                    mListener.onRecordFrame(mRecorder, out);
                recorded += n;
                // recorded is a long, so the ×1000 does not overflow; e.g. a 5000 ms limit at
                // 32000 bytes/s breaks after 50 frames, when 160000 × 1000 / 32000 = 5000.
                if (mParam.duration > 0 && recorded * 1000 / bytesPerSec >= mParam.duration)
                    break;
            }
            mAudioRecord.stop();
            SaveError err = save != null ? save.end() : null;
            if (err != null)
                AILog.e(Recorder.LOG_TAG, err.msg);
            // The path is reported only when a save file was set and end returned no error; the
            // duration is in seconds, e.g. 160000 / 32000 = 5.0.
            if (mListener != null)
                mListener.onRecordStop(mRecorder, save != null && err == null ? mParam.saveFile.getAbsolutePath() : null,
                        (double) recorded / bytesPerSec);
        } catch (RecorderException e) {
            AILog.e(Recorder.LOG_TAG, e.getMessage());
            if (mListener != null)
                mListener.onRecordException(mRecorder, e);
        } finally {
            // Runs after both a normal end and a RecorderException, so the device is always
            // released and the Recorder's thread reference cleared.
            mAudioRecord.release();
            mRecorder.clearRecThread();
        }
    }
}
