/*
 * Records the device screen to a temporary file with a screen streamer and feeds audio from a
 * media-data observer plugin into that recording, then keeps or discards the file when torn down.
 * The constructor wires the plugin's buffers into MediaPreProcessing, decodes an embedded PCM
 * block and configures the streamer from the quality level; create then registers listeners and
 * starts recording. Once onStarted fires, audio reaches the streamer's audio sink through
 * makeInputAudioFrame and onLocalAudioFrame, either from mixed frames or from timed tasks that
 * replay the embedded PCM until the plugin delivers frames. destroyStreamer, reached from destroy,
 * a crash or an exit, stops the streamer and releases the plugin, and renames the file and
 * schedules its upload only when recording stopped cleanly and the user accepted.
 */
package com.cytetor.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.record.base.LiveRecordPresenter;
import com.ralberen.CoreKit;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.util.Base64;
import com.ralberen.kernel.util.L;
import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SrcPin;

import drl.arch.record.RecordPresenter;
import drl.arch.record.kit.KSYScreenStreamer;
import drl.arch.record.kit.OnScreenCaptureListener;

import io.agora.rtc.plugin.rawdata.MediaDataAudioObserver;
import io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin;
import io.agora.rtc.plugin.rawdata.MediaPreProcessing;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.prisavex.framework.Lite;
import org.prisavex.framework.crash.AppCrashCompat;
import org.prisavex.framework.crash.OnAppCrashListener;
import org.prisavex.framework.util.StringCompat;

public class KsyRecordScreenPresenter implements LiveRecordPresenter,
        MediaDataAudioObserver,
        OnLiveStateListener,
        OnScreenCaptureListener,
        OnAppCrashListener {
    private String TAG = KsyRecordScreenPresenter.class.getSimpleName();
    private Activity activity;
    private RecordPresenter mScreenStreamer;
    private RecordFiles mRecordFiles;
    /**
     * Quality level chosen by the caller; setupScreenStreamer maps 1 to 4 onto resolution, frame
     * rate and bitrate, and any other value falls to its default branch.
     */
    private int mRecordQuality = 2;
    private final String mRecordId;
    private final long mLessionStartTime;
    private String teacher_id;
    /**
     * Decoded PCM block replayed by the timed audio tasks; destroyStreamer sets it to null, which
     * ends both tasks on their next run.
     */
    private byte[] pcmBytes = null;
    private boolean debug = true;
    private Runnable mCancelTask=null;

    /**
     * Replays the embedded PCM every 20 ms while pcmTask is set, stamping each frame with
     * MediaPreProcessing's current time. The first onRecordAudioFrame or destroyStreamer clears
     * pcmTask, and the second check stops the reschedule if the flag was cleared during this run.
     */
    Runnable pcmWriteTask = new Runnable() {
        @Override
        public void run() {
            if (pcmBytes != null) {
                if (pcmTask) {
                    // Traced through makeInputAudioFrame, these arguments reach onLocalAudioFrame
                    // as a 2048-byte buffer length, format 2, 44100 Hz and 1 channel.
                    makeInputAudioFrame(pcmBytes, 0, 1024, 2, 1, 44100, 0, 2048, (long) MediaPreProcessing.getCurtimeMs());
                    if (pcmTask) {
                        Lite.task.uiTime(20, this);
                    }
                }
            }
        }
    };
    /**
     * Set and started once by onStarted, guarded by mPcmTaskAttach; cleared by the first recorded
     * audio frame or by destroyStreamer.
     */
    boolean pcmTask = false;
    /**
     * Short replay started by onLiveStateChange: it writes the embedded PCM every
     * writeAudioFrameInterval ms with pts 0 until writeAudioMaxTime passes, so at 40 ms over a
     * 2500 ms window it runs about 62 times. onMixedAudioFrame stops it as soon as a real mixed
     * frame arrives.
     */
    Runnable writeAudioFrameTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() < writeAudioMaxTime) {
                if (writeAudioFrame && pcmBytes != null) {
                    makeInputAudioFrame(pcmBytes, 0, 1024, 2, 1, 44100, 0, 2048, 0);
                    Lite.task.uiTime(writeAudioFrameInterval, this);
                }
            }
        }
    };
    private boolean writeAudioFrame = false;
    private long writeAudioMaxTime;
    private long writeAudioFrameInterval = 40;
    /**
     * Mode reported by onStarted, -1 until then; mode 1 is the one whose file gets renamed,
     * uploaded or deleted at teardown.
     */
    private int mStartedMode = -1;
    /**
     * Guards LiveStateCompat.attach so repeated onStarted calls register this listener only once.
     */
    private boolean mAttach = false;
    private boolean mPcmTaskAttach=false;

    /**
     * Finishes the host activity when run, if one was given.
     */
    private Runnable fileSizeTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.finish();
            }
        }
    };
    /**
     * Set by onAccept; destroyStreamer keeps and uploads the recording only if this is true.
     */
    private boolean mAccept = false;
    /**
     * Set in onStarted for modes 1 and 2; destroyStreamer turns the elapsed time into a duration
     * in whole seconds.
     */
    private long mStartTime;
    private String infoFps;
    private String infoVideoResolution;
    private String infoVideoBitRate;


    //jni audio
    private ByteBuffer mLocalAudioBuffer;
    private AudioBufFormat mLocalAudioBufFormat;
    /**
     * Source pin that onStarted connects to the streamer's audio filter sink in mode 1; frames
     * pushed while it is unconnected are dropped.
     */
    private SrcPin<AudioBufFrame> mLocalAudioSrcPin;
    private MediaDataObserverPlugin mediaDataObserverPlugin;

    /**
     * Builds the record file names and the streamer immediately, so create can start recording
     * right away. setSendFile(true) here is paired with setSendFile(false) in destroyStreamer, and
     * the plugin singleton's buffers and callback are handed to MediaPreProcessing before any
     * audio observer is added.
     */
    public KsyRecordScreenPresenter(Activity activity, String mRecordId, long mLessionStartTime, String teacher_id, int quality) {
        this.activity = activity;
        this.mRecordId = mRecordId;
        this.mRecordQuality = quality;
        this.mLessionStartTime = mLessionStartTime;
        this.teacher_id = teacher_id;
        UploadCompat.setSendFile(true);
        this.mRecordFiles = new RecordFiles(teacher_id, AccountCompat.getAccountUid(), mRecordId, mLessionStartTime);
        L.i(TAG, StringCompat.string("RecordFile:", mRecordFiles.tmpFile()));
        L.i(TAG, StringCompat.string("RecordQuality->[QUALITY_LOW,QUALITY_IN,QUALITY_HIGH]=", mRecordQuality));
        mediaDataObserverPlugin = MediaDataObserverPlugin.getInstance();
        MediaPreProcessing.setVideoCaptureByteBuffer(mediaDataObserverPlugin.byteBufferCapture);
        MediaPreProcessing.setAudioRecordByteBuffer(mediaDataObserverPlugin.byteBufferAudioRecord);
        MediaPreProcessing.setAudioPlayByteBuffer(mediaDataObserverPlugin.byteBufferAudioPlay);
        MediaPreProcessing.setBeforeAudioMixByteBuffer(mediaDataObserverPlugin.byteBufferBeforeAudioMix);
        MediaPreProcessing.setAudioMixByteBuffer(mediaDataObserverPlugin.byteBufferAudioMix);
        MediaPreProcessing.setCallback(mediaDataObserverPlugin);
        mLocalAudioSrcPin = new SrcPin<>();
        pcmBytes = readPcmBytesForFile();
        setupScreenStreamer();
    }

    /**
     * Maps the quality level to streamer settings: 1 gives 480P at 5 fps and 250 kbps, 2 gives
     * 540P at 10 fps and 400, 3 gives 720P at 15 fps and 600, and 4 gives 1080P at 15 fps and
     * 1000. Any other level keeps 15 fps, 400 kbps and resolution 0, and leaves the info strings
     * null, so the debug log prints null for them.
     */
    void setupScreenStreamer() {
        int videoResolution;
        int videoBitRate = 400;
        int videoFPS = 15;
        if (mRecordQuality == 1) {
            videoBitRate = 250;
            videoFPS = 5;
            infoFps = String.valueOf(videoFPS);
            infoVideoResolution = "480P";
            infoVideoBitRate = "250";
            videoResolution = 1;
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_480P"));
        } else if (mRecordQuality == 2) {
            videoFPS = 10;
            infoFps = String.valueOf(videoFPS);
            infoVideoResolution = "540P";
            infoVideoBitRate = "400";
            videoResolution = 2;
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_540P"));
        } else if (mRecordQuality == 3) {
            videoBitRate = 600;
            infoFps = String.valueOf(videoFPS);
            infoVideoResolution = "720P";
            infoVideoBitRate = "600";
            videoResolution = 3;
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_720P"));
        } else if (mRecordQuality == 4) {
            videoBitRate = 1000;
            infoFps = String.valueOf(videoFPS);
            infoVideoResolution = "1080P";
            infoVideoBitRate = "1000";
            videoResolution = 4;
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_1080P"));
        } else {
            videoResolution = 0;
        }
        L.i(TAG, StringCompat.string("videoBitRate->", videoBitRate));
        mScreenStreamer = new KSYScreenStreamer(activity);
        mScreenStreamer.setOnScreenCaptureListener(this);
        if (videoFPS > 0) {
            mScreenStreamer.setTargetFps(videoFPS);
            L.i(TAG, StringCompat.string("ScreenStreamer setTargetFps->", videoFPS));
            Math.min(videoFPS / 2, videoFPS);
        }
        if (videoBitRate > 0) {
            // Passes three-quarters, all and a quarter of the target rate with integer division,
            // so 400 gives 300, 400, 100 and 250 gives 187, 250, 62.
            mScreenStreamer.setVideoKBitrate(videoBitRate * 3 / 4, videoBitRate, videoBitRate / 4);
        }
        mScreenStreamer.setAudioKBitrate(48);
        mScreenStreamer.setTargetResolution(videoResolution);
        mScreenStreamer.setEncodeMethod(3);
        mScreenStreamer.setVideoCodecId(1);
        mScreenStreamer.setVideoEncodeScene(1);
        mScreenStreamer.setVideoEncodeProfile(3);
        mScreenStreamer.setAudioChannels(1);
        // The streamer is set to landscape here; onConfigurationChanged later refreshes it from
        // the window's decor view.
        mScreenStreamer.setIsLandspace(true);
    }


    /**
     * Pushes one PCM frame into the streamer's audio pipeline. The first call allocates the buffer
     * and announces the format downstream; a later change in sample rate or channels re-announces
     * the format and reallocates the buffer. The buffer's capacity comes from bufLen at
     * allocation, so each later frame must fit within it or put fails.
     */
    private void onLocalAudioFrame(ByteBuffer bb, int bufLen, int format, int sampleRate, int channels, double pts) {
        // init buffers and audio format from the parameters if not inited
        if (mLocalAudioBuffer == null) {
            mLocalAudioBuffer = ByteBuffer.allocateDirect(bufLen);
            mLocalAudioBuffer.order(ByteOrder.nativeOrder());
            mLocalAudioBufFormat = new AudioBufFormat(1,
                    sampleRate, channels);
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
        } else if (mLocalAudioBufFormat.sampleRate != sampleRate
                || mLocalAudioBufFormat.channels != channels) {
            mLocalAudioBufFormat = new AudioBufFormat(1,
                    sampleRate, channels);
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
            ((Buffer) mLocalAudioBuffer).clear();
            mLocalAudioBuffer = null;
            mLocalAudioBuffer = ByteBuffer.allocateDirect(bufLen);
        }
        // put audio data into buffers
        ((Buffer) mLocalAudioBuffer).clear();
        mLocalAudioBuffer.put(bb);
        ((Buffer) mLocalAudioBuffer).flip();
        // The pts value is truncated to whole milliseconds for the frame.
        AudioBufFrame buf = new AudioBufFrame(mLocalAudioBufFormat, mLocalAudioBuffer, (long) pts);
        if (mLocalAudioSrcPin.isConnected()) {
            mLocalAudioSrcPin.onFrameAvailable(buf);
        }
    }

    /**
     * Decodes the PCM block embedded below with the kernel's fast decoder; if that throws, it
     * decodes the same text again with Android's Base64 using default flags.
     */
    byte[] readPcmBytesForFile() {
        byte[] pcmData1 = null;
        //get pcm
        try {
            pcmData1 = Base64.decodeFast("//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=");

        } catch (Exception e) {
            pcmData1 = android.util.Base64.decode("//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=",0);
        }
        return pcmData1;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        // Registers this presenter for crash callbacks; destroy unregisters it with the same call
        // and false.
        AppCrashCompat.swipe(this, true);
        mediaDataObserverPlugin.addAudioObserver(this);
        L.i(TAG, StringCompat.string("create"));
        // Recording starts into the temporary path at once; audio is only written after onStarted
        // sets mRecrodStart.
        mScreenStreamer.startRecord(mRecordFiles.tmpFile());
    }

    @Override
    public void onConfigurationChanged() {
        L.i(TAG, StringCompat.string("onConfigurationChanged"));
        if (mScreenStreamer != null) {
            // Re-reads the orientation from the decor view after a configuration change; skipped
            // once the streamer has been released.
            mScreenStreamer.updateLandspace(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void resume() {
        L.i(TAG, StringCompat.string("resume"));
    }

    @Override
    public void pause() {
        L.i(TAG, StringCompat.string("pause"));

    }

    @Override
    public void stop() {
        L.i(TAG, StringCompat.string("stop"));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The RESULT_CANCELED and RESULT_OK branches below are the only ones handled; any other
        // result code is just logged.
        L.i(TAG, StringCompat.string("onActivityResult->requestCode=", requestCode, ",resultCode=", resultCode, ",isOk=", resultCode == Activity.RESULT_OK));
        // On cancel the streamer is torn down and the partial file deleted; the err100 report is
        // only prepared here and runs later through onAccept.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mScreenStreamer != null) {
                mScreenStreamer.stopRecord();
                mScreenStreamer.release();
                mScreenStreamer = null;
                if (mRecordFiles != null) {
                    FileUtil.delFile(mRecordFiles.tmpFile());
                }
            }
            mCancelTask = new Runnable() {
                @Override
                public void run() {
                    RecordSendTask.reportRecordVideoInfo(mRecordId, teacher_id, AccountCompat.getAccountUid(), mLessionStartTime, "err100");
                }
            };
        } else if (resultCode == Activity.RESULT_OK) {
            if (mScreenStreamer != null) {
                // Forwards the granted result so the streamer can begin capture.
                mScreenStreamer.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Returns true for every result code.
        return true;
    }

    @Override
    public void onRecordAudioFrame(byte[] data, int bit, int mSampleRate, int mChannel, int format, int timeDate, long timestamp, int n) {

        // The first frame the plugin records ends the PCM replay in pcmWriteTask.
        if (pcmTask) {
            pcmTask=false;
        }
    }

    @Override
    public void onMixedAudioFrame(byte[] data, int offset, int length, int bit, int mSampleRate, int mChannel, long timestamp, int audioFrameObserver) {

        // A real mixed frame ends the short replay that onLiveStateChange started, both by
        // clearing the flag and by removing the queued task.
        if (writeAudioFrame) {
            writeAudioFrame = false;
            Lite.task.uiRemove(writeAudioFrameTask);
        }
        makeInputAudioFrame(data, offset, length, bit, mSampleRate, mChannel, timestamp, audioFrameObserver, (long) MediaPreProcessing.getCurtimeMs());
    }

    /**
     * Writes a frame only while the streamer exists, is recording to file and has reported
     * onStarted. The data array is wrapped, not copied, before onLocalAudioFrame copies it into
     * its own buffer, and the argument after timestamp is passed on as the buffer length.
     */
    private void makeInputAudioFrame(byte[] data, int offset, int length, int bit, int mSampleRate, int mChannel, long timestamp, int audioFrameObserver, long pts) {
        if (mScreenStreamer != null) {
            if (mScreenStreamer.isFileRecording() && mRecrodStart) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                this.onLocalAudioFrame(buffer, audioFrameObserver, bit, mChannel, mSampleRate, pts);
            }
        }
    }

    private boolean mRecrodStart;

    @Override
    public void onLiveStateChange(int liveState) {
        // Each live-state change restarts the replay window, 2500 ms from now, and queues
        // writeAudioFrameTask after 40 ms.
        writeAudioMaxTime = System.currentTimeMillis() + 2500;
        writeAudioFrame = true;
        Lite.task.uiTime(writeAudioFrameInterval, writeAudioFrameTask);
    }

    /**
     * Marks recording as started, which lets makeInputAudioFrame write audio. Only mode 1 connects
     * the local audio pin to the streamer, so other modes get no frames through onLocalAudioFrame;
     * both modes 1 and 2 record the start time used for the duration.
     */
    @Override
    public void onStarted(int mode) {
        L.i(TAG, StringCompat.string("onStarted->", mode));
        mStartedMode = mode;
        mRecrodStart = true;
        if (!mAttach) {
            mAttach = true;
            LiveStateCompat.attach(this);
        }
        if (mode == 1) {
            mStartTime = System.currentTimeMillis();
            if (mScreenStreamer != null) {
                mLocalAudioSrcPin.connect(mScreenStreamer.getAudioFilterMgt().getSinkPin());
            }
        } else if (mode == 2) {
            mStartTime = System.currentTimeMillis();
        }
        // The replay task is started only on the first onStarted, 10 ms later.
        if(!mPcmTaskAttach){
            mPcmTaskAttach=true;
            pcmTask=true;
            Lite.task.uiTime(10, pcmWriteTask);
        }
    }

    /**
     * Stops recording, then reads isFileRecording; isRecord is true only if the streamer still
     * reports file recording after stopRecord. Both branches clear the listener, release the
     * streamer and null the field, and any exception is swallowed, returning the value set so far.
     */
    private boolean destroyScreenStreamer() {
        boolean isRecord = false;
        try {
            if (mScreenStreamer != null) {
                mScreenStreamer.stopRecord();
                if (mScreenStreamer != null && mScreenStreamer.isFileRecording()) {
                    isRecord = mScreenStreamer.isFileRecording();
                    mScreenStreamer.setOnScreenCaptureListener(null);
                    mScreenStreamer.release();
                    mScreenStreamer = null;
                } else if (mScreenStreamer != null) {
                    mScreenStreamer.setOnScreenCaptureListener(null);
                    mScreenStreamer.release();
                    mScreenStreamer = null;
                }
            }
        } catch (Exception e) {

        }
        return isRecord;
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        AppCrashCompat.swipe(this, false);
        // Teardown is posted as a task instead of run inline, unlike the crash and exit paths,
        // which call destroyStreamer directly.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                destroyStreamer(false);
            }
        });
    }

    @Override
    public void onError(int i) {
    }

    @Override
    public void onAppCrash() {
        L.i(TAG, "onAppCrash");
        // Passing true renames the file at once without scheduling an upload.
        destroyStreamer(true);
    }

    @Override
    public void onExitRecord() {
        L.i(TAG, "onExitRecord");
        destroyStreamer(true);
    }

    @Override
    public boolean isUserAccept() {
        return mAccept;
    }

    @Override
    public void onAccept() {
        mAccept = true;
        L.i(TAG, StringCompat.string("onAccept->", "Accept=true"));
        // Runs the err100 report prepared when the capture request was cancelled, only if that
        // happened.
        if (mCancelTask != null) {
            Lite.task.queueTask(mCancelTask);
        }
    }

    @Override
    public void logout() {

    }

    /**
     * Tears down in order: stop the PCM replay, detach from live state, compute the duration,
     * release the streamer and then the media plugin. If onStarted never ran, mStartTime is 0 and
     * the duration is the full clock time in seconds; a start 90500 ms ago gives 90.
     */
    private void destroyStreamer(boolean exitRecord) {
        String mode = mStartedMode == 1 ? "RECORD_SYSTEM" : "RECORD_VIEW";
        UploadCompat.setSendFile(false);
        L.i(TAG, StringCompat.string("Record StartMode:", mStartedMode, " ,Mode=", mode, ",Accept=", mAccept));
        //1.Close AudioStream
        pcmTask = false;
        // Nulling the PCM block makes any still-queued replay task return on its next run.
        pcmBytes = null;
        //2.close lifecycle
        LiveStateCompat.unattach(this);
        long duration = (System.currentTimeMillis() - mStartTime) / 1000;
        boolean isStop = destroyScreenStreamer();
        destroyMediaData();
        if (CoreKit.isDebug()) {
            File file = new File(mRecordFiles.tmpFile());
            String fileSize = FileUtil.formatFileSize(file.length(), FileUtil.SizeUnit.MB);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Record Info->").append(fileSize).append(",").append("fps=").append(infoFps)
                    .append(",").append("Resolution=").append(infoVideoResolution)
                    .append(",").append("VideoBitRate=").append(infoVideoBitRate);
            L.i(TAG, stringBuffer.toString());
        }
        // exitRecord renames synchronously; the normal path waits 1500 ms, renames and queues an
        // upload only if the rename returned a non-empty path. Both rename only in mode 1, so
        // other modes get no upload task.
        if (isStop && mAccept) {
            if (exitRecord) {
                int localmode = mStartedMode;
                RecordFiles oldRecordFiles = mRecordFiles;
                if (oldRecordFiles != null && localmode == 1) {
                    mRecordFiles.renameRecordFile(duration);
                }
            } else {
                int localmode = mStartedMode;
                // This runnable reads the mRecordFiles field when it runs, not a copy taken now,
                // and uses the duration computed before the delay.
                Lite.task.uiTime(1500, new Runnable() {
                    @Override
                    public void run() {
                        String recordPath = null;
                        if (localmode == 1) {
                            recordPath = mRecordFiles.renameRecordFile(duration);
                        }
                        long fileCreateTime = mRecordFiles.getFileCreateTime();
                        if (!TextUtils.isEmpty(recordPath)) {
                            RecordSendTask.makeTask(teacher_id, AccountCompat.getAccountUid(), mRecordId, recordPath, duration,
                                    mLessionStartTime, fileCreateTime, System.currentTimeMillis());
                        }
                    }
                });
            }
        } else {
            // A stop that was not confirmed or not accepted deletes the temporary file, but only
            // for mode 1.
            if (mRecordFiles != null && mStartedMode == 1) {
                FileUtil.delFile(mRecordFiles.tmpFile());
            }
        }
    }


    /**
     * Unregisters this observer and frees the plugin's buffers before disconnecting the pin, then
     * releases MediaPreProcessing and the plugin singleton; mLocalAudioSrcPin stays null
     * afterwards.
     */
    private void destroyMediaData() {
        if (mediaDataObserverPlugin != null) {
            mediaDataObserverPlugin.removeAudioObserver(this);
            mediaDataObserverPlugin.removeAllBuffer();
        }
        if (mLocalAudioSrcPin != null) {
            mLocalAudioSrcPin.disconnect(false);
            mLocalAudioSrcPin = null;
        }
        MediaPreProcessing.releasePoint();
        MediaDataObserverPlugin.unInstance();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    @Override
    public void onPlaybackAudioFrame(byte[] data, int offset, int length, int bit, int mSampleRate, int mChannel, long timestamp, int audioFrameObserver) {

    }

    @Override
    public void onPlaybackAudioFrameBeforeMixing(int uid, byte[] data, int offset, int length, int bit, int mSampleRate, int mChannel, long timestamp, int audioFrameObserver) {

    }
}
