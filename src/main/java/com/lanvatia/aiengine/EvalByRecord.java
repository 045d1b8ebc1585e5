/*
 * Drives an evaluation from the shared Recorder. start opens the engine session and then begins
 * recording with this object as listener. Each recorded frame is fed while the eval is active, and
 * the end of recording stops the engine session. Recorder failures come back as local error
 * results.
 */
package com.lanvatia.aiengine;

import android.content.Context;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.media.Recorder;
import com.lanvatia.media.RecorderException;

import org.json.JSONObject;

/**
 * 由内置录音机录音的测评：每帧录音送入内核，录音结束即 stop
 */
final class EvalByRecord extends Eval implements Recorder.Listener {
    private final AudioSrc.InnerRecorder mSrc;

    EvalByRecord(Engine engine, AudioSrc.InnerRecorder src) {
        super(engine);
        mSrc = src;
    }

    @Override
    RetValue start(Context context, StringBuilder outTokenId, JSONObject reqParam, EvalResultListener listener) {
        // Frames need an engine session, so recording starts only after the base start succeeds.
        RetValue ret = super.start(context, outTokenId, reqParam, listener);
        if (ret.errId != 0)
            return ret;
        try {
            Recorder.sharedInstance().start(context, mSrc.recordParam, this);
        } catch (RecorderException e) {
            // Stops the recorder and cancels the engine session, so a failed recorder start leaves
            // neither running.
            cancel();
            return RetValue.err(900003, e.getMessage(), e);
        }
        return ret;
    }

    @Override
    RetValue stop() {
        Recorder.sharedInstance().stop();
        // super.stop sets the stopped flag, so onRecordFrame feeds no frame the recorder still
        // delivers.
        return super.stop();
    }

    @Override
    void cancel() {
        Recorder.sharedInstance().stop();
        super.cancel();
    }

    @Override
    public void onRecordStart(Recorder recorder) {
        AILog.i(Engine.LOG_TAG, "record start");
    }

    @Override
    public void onRecordFrame(Recorder recorder, byte[] frame) {
        if (!isStopped() && !isTerminated())
            feed(frame, frame.length);
    }

    @Override
    public void onRecordPause(Recorder recorder) {
    }

    @Override
    public void onRecordResume(Recorder recorder) {
    }

    @Override
    public void onRecordStop(Recorder recorder, String recFilePath, double recordDuration) {
        AILog.i(Engine.LOG_TAG, "record stop: " + recFilePath + " " + recordDuration + "s");
        // Applies only when recording ended on its own, e.g. at the duration limit; super.stop is
        // used because the recorder has already stopped.
        if (!isStopped() && !isTerminated())
            super.stop();
    }

    @Override
    public void onRecordException(Recorder recorder, RecorderException e) {
        // Reaches the listener's onError and marks the eval terminated.
        onLocalError(900004, e.getMessage());
    }
}
