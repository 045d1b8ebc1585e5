/*
 * Records microphone audio to one file. The setters choose the format, folder, name and info
 * listener; record() builds and starts a MediaRecorder, and one of the stop methods ends it. The
 * recorder exists only between a successful record() and the next stop, and the recording flag
 * tracks the same span.
 */
package com.ralberen.common.media;

import android.media.MediaRecorder;

import com.ralberen.kernel.util.L;

import java.io.File;
import java.io.IOException;

/**
 * 用 MediaRecorder 从麦克风录 m4a(AAC) 到 targetDir/targetName
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";
    private MediaRecorder recorder;
    /**
     * Any value other than 1 records AAC in MPEG-4.
     */
    private int recorderType = 0;
    private File targetDir;
    private String targetName;
    private MediaRecorder.OnInfoListener onInfoListener;
    private boolean recording = false;

    /**
     * 0: AAC in MPEG-4 (m4a); 1: AMR-NB in 3GP.
     */
    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setOnInfoListener(MediaRecorder.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    /**
     * With a null targetDir the path is the name alone, made absolute against the working
     * directory.
     */
    public String getTargetFilePath() {
        return new File(targetDir, targetName).getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    public void record() {
        // A second call while recording is ignored, so the running recorder is not replaced.
        if (recording) {
            return;
        }
        // Only a missing folder is created, and a failure to create it stops before any recorder
        // exists.
        if (targetDir != null && !targetDir.exists() && !targetDir.mkdirs()) {
            L.e(TAG, "can't create " + targetDir);
            return;
        }
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, encoder and output file, then
        // prepare and start; out of order it throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if (recorderType == 1) {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOutputFile(getTargetFilePath());
        // The listener is read here, so a listener set later takes effect only on the next
        // recording.
        recorder.setOnInfoListener(onInfoListener);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            L.e(TAG, e);
            recorder.release();
            recorder = null;
            return;
        }
        recording = true;
        L.i(TAG, "record->", getTargetFilePath());
    }

    /**
     * Stops and keeps the file.
     */
    public void stopRecordSave() {
        stop();
    }

    /**
     * Stops and deletes the file.
     */
    public void stopRecordUnSave() {
        stop();
        // Runs even when no recording was made, and the boolean result of delete is ignored.
        new File(getTargetFilePath()).delete();
    }

    private void stop() {
        if (recorder == null) {
            recording = false;
            return;
        }
        try {
            // stop throws a RuntimeException when no audio has arrived yet, such as right after
            // start; the exception is logged and release still runs.
            recorder.stop();
        } catch (RuntimeException e) {
            L.e(TAG, e);
        }
        recorder.release();
        recorder = null;
        recording = false;
    }
}
