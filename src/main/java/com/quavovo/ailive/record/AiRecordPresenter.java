/*
 * Records the screen into a local file during a lesson and mixes app audio into that recording.
 * The constructor picks encoder settings from the quality level and builds a KSYScreenStreamer.
 * create starts recording to the RecordFiles temp path, onActivityResult handles the user's accept
 * or cancel result, and onStarted wires the audio inputs once capture begins. Audio from the media
 * engine listener, and frames from an embedded PCM clip replayed after each live-state change,
 * pass through makeInputAudioFrame into a SrcPin connected to the streamer's audio filter.
 * destroy, onExitRecord and onAppCrash all end in destroyStreamer, which releases the streamer and
 * then either renames the file and hands it to RecordSendTask or deletes it.
 */
package com.quavovo.ailive.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.record.RecordFiles;
import com.cytetor.record.RecordSendTask;
import com.cytetor.record.UploadCompat;
import com.cytetor.record.base.LiveRecordPresenter;
import com.ralberen.CoreKit;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.util.Base64;
import com.ralberen.kernel.util.L;
import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.module.AiModule;

import drl.arch.record.RecordPresenter;
import drl.arch.record.kit.AudioInputBase;
import drl.arch.record.kit.KSYScreenStreamer;
import drl.arch.record.kit.OnScreenCaptureListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.prisavex.framework.Lite;
import org.prisavex.framework.crash.AppCrashCompat;
import org.prisavex.framework.crash.OnAppCrashListener;
import org.prisavex.framework.util.StringCompat;

public class AiRecordPresenter implements LiveRecordPresenter, OnLiveStateListener, OnScreenCaptureListener, OnAppCrashListener, OnAudioRecordListener {

    private String TAG = "AiRecordPresenter";
    private Activity activity;
    /**
     * Lesson start time; it is passed unchanged to RecordFiles, the cancel report and
     * RecordSendTask.makeTask.
     */
    private final long mLessionStartTime;
    private String teacher_id;
    private final String mRecordId;
    private AiModule module;
    /**
     * Only values 1 to 4 select a preset in setupScreenStreamer; the constructor always overwrites
     * this default.
     */
    private int mRecordQuality = 2;//录屏质量，默认是普清
    /**
     * Null after a cancel in onActivityResult or after destroyScreenStreamer, so every later use
     * checks it first.
     */
    private RecordPresenter mScreenStreamer;
    /**
     * Set only in onStarted; until then makeInputAudioFrame and makeInputAudioFrameMic drop every
     * frame.
     */
    private boolean mRecrodStart;//录屏是否可以
    private AudioBufFormat mLocalAudioBufFormat;
    private SrcPin<AudioBufFrame> mLocalAudioSrcPin;
    /**
     * Direct buffer reused for every local audio frame, so each frame overwrites the bytes of the
     * previous one.
     */
    private ByteBuffer mLocalAudioBuffer;
    /**
     * Set in onStarted and subtracted from the destroy time to get the duration in seconds written
     * into the renamed file.
     */
    private long mStartTime;//录制开始时间
    /**
     * Decoded once in the constructor and replayed by writeAudioFrameTask; destroyStreamer sets it
     * to null, which stops that task.
     */
    private byte[] pcmBytes = null;
    private boolean debug = Boolean.TRUE;
    private String rtmpUri = "";
    /**
     * Owns the temp file path and its renaming; it is set to null once destroyStreamer has decided
     * whether to keep or delete the file.
     */
    private RecordFiles mRecordFiles;

    /**
     * Filled by setupScreenStreamer only for qualities 1 to 4, and only read by the debug log in
     * destroyStreamer; otherwise they stay null.
     */
    private String infoFps;
    private String infoVideoResolution;
    private String infoVideoBitRate;

    /***********************Mic*******************************************/
    private AudioInputBase mMicAudioInputBase;

    /***********************Mic*******************************************/
    public AiRecordPresenter(Activity activity, AiModule module, String mRecordId, long mLessionStartTime, String teacher_id, int mRecordQuality) {
        this.activity = activity;
        this.mRecordId = mRecordId;
        this.module = module;
        this.mRecordQuality = mRecordQuality;
        this.mLessionStartTime = mLessionStartTime;
        this.teacher_id = teacher_id;
        // Enables file sending for this session; destroyStreamer turns it off again before
        // deciding what happens to the file.
        UploadCompat.setSendFile(Boolean.TRUE);
        // The temp file path is fixed here from the teacher id, the account uid, the record id and
        // the lesson start, before any recording begins.
        this.mRecordFiles = new RecordFiles(this.teacher_id, AccountCompat.getAccountUid(), this.mRecordId, mLessionStartTime);
        L.i(TAG, StringCompat.string("RecordFile:", mRecordFiles.tmpFile()));
        L.i(TAG, StringCompat.string("RecordQuality->[QUALITY_LOW,QUALITY_IN,QUALITY_HIGH]=", mRecordQuality));
        this.mLocalAudioSrcPin = new SrcPin<AudioBufFrame>();
        /***********************Mic*******************************************/
        this.mMicAudioInputBase = new AudioInputBase();
        /***********************Mic*******************************************/
        pcmBytes = this.readPcmBytesForFile();
        // Must run last, because it reads mRecordQuality and registers this object as the capture
        // listener.
        this.setupScreenStreamer();
    }

    /**
     * Maps mRecordQuality to resolution, frame rate and bitrate in kbit/s, then configures a new
     * streamer. Any value outside 1 to 4 keeps the defaults of resolution 0, 15 fps and 400 kbit/s
     * and leaves the info strings null.
     */
    void setupScreenStreamer() {
        int videoResolution = 0;//当前录屏分辨率默认是，没有
        int videoFrameRate = 15;
        int videoBitRate = 400;
        if (mRecordQuality == 1) {
            videoResolution = 1;
            videoFrameRate = 5;
            videoBitRate = 250;
            infoFps = String.valueOf(videoFrameRate);
            infoVideoResolution = "480P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_480P"));
        } else if (mRecordQuality == 2) {
            videoResolution = 2;
            videoFrameRate = 10;
            videoBitRate = 400;
            infoFps = String.valueOf(videoFrameRate);
            infoVideoResolution = "540P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_540P"));
        } else if (mRecordQuality == 3) {
            videoResolution = 3;
            videoFrameRate = 15;
            videoBitRate = 600;
            infoFps = String.valueOf(videoFrameRate);
            infoVideoResolution = "720P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_720P"));
        } else if (mRecordQuality == 4) {
            videoResolution = 4;
            videoFrameRate = 15;
            videoBitRate = 1000;
            infoFps = String.valueOf(videoFrameRate);
            infoVideoResolution = "1080P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, StringCompat.string("setVideoResolution->VIDEO_RESOLUTION_1080P"));
        }
        //视频最大区间码率calc
        int videoKeyFrameRate = videoBitRate * 3 / 4;
        int videoMaxBitRate = videoBitRate;//最大码率
        int videoMinBitRate = videoMaxBitRate / 4;//最小视频码率

        L.i(TAG, StringCompat.string("videoBitRate->", videoMaxBitRate));

        mScreenStreamer = new KSYScreenStreamer(activity);
        // Registering this object is what later delivers onStarted, the method that connects the
        // audio inputs.
        mScreenStreamer.setOnScreenCaptureListener(this);
        if (videoFrameRate > 0) {
            mScreenStreamer.setTargetFps(videoFrameRate);
            L.i(TAG, StringCompat.string("ScreenStreamer setTargetFps->", videoFrameRate));
        }

        if (videoMaxBitRate > 0) {
            mScreenStreamer.setVideoKBitrate(videoKeyFrameRate, videoMaxBitRate, videoMinBitRate);
        }
        // Audio is fixed at 48 kbit/s, mono and 16000 Hz whatever the quality, while the encoder
        // and codec constants are passed unchanged.
        mScreenStreamer.setAudioKBitrate(48);
        mScreenStreamer.setTargetResolution(videoResolution);
        mScreenStreamer.setEncodeMethod(3);
        mScreenStreamer.setVideoCodecId(1);
        mScreenStreamer.setVideoEncodeScene(1);
        mScreenStreamer.setVideoEncodeProfile(3);
        mScreenStreamer.setAudioChannels(1);
        mScreenStreamer.setAudioSampleRate(16000);
        mScreenStreamer.setIsLandspace(true);
    }

    /**
     * Pushes one PCM frame into the mix. The first call sizes the direct buffer from bufLen and
     * announces the format to the pin; later calls reallocate only when the sample rate or channel
     * count changes, so a longer frame at the same format reuses the first size. nbSample is not
     * read here.
     */
    private void onLocalAudioFrame(ByteBuffer buffer, int bufLen,
                                   int nbSample, int sampleRate, int channels, double presentationTimeMills) {
        if (mLocalAudioBuffer == null) {
            mLocalAudioBuffer = ByteBuffer.allocateDirect(bufLen);
            mLocalAudioBuffer.order(ByteOrder.nativeOrder());
            mLocalAudioBufFormat = new AudioBufFormat(1,
                    sampleRate, channels);
            // Downstream pins must receive the format before the first frame, so this runs before
            // any onFrameAvailable.
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
        } else if (mLocalAudioBufFormat.sampleRate != sampleRate
                || mLocalAudioBufFormat.channels != channels) {
            mLocalAudioBufFormat = new AudioBufFormat(1,
                    sampleRate, channels);
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
            mLocalAudioBuffer.clear();
            mLocalAudioBuffer = null;
            // The replacement buffer is not given native byte order, unlike the one allocated on
            // the first frame.
            mLocalAudioBuffer = ByteBuffer.allocateDirect(bufLen);
        }
        mLocalAudioBuffer.clear();
        mLocalAudioBuffer.put(buffer);
        // flip sets the limit to the bytes just copied and the position to zero so the consumer
        // reads only this frame.
        mLocalAudioBuffer.flip();
        AudioBufFrame buf = new AudioBufFrame(mLocalAudioBufFormat, mLocalAudioBuffer,
                (long) presentationTimeMills);

        //send data to all downstream connect audio pin
        if (mLocalAudioSrcPin.isConnected()) {
            mLocalAudioSrcPin.onFrameAvailable(buf);
        }
    }

    /**
     * Routes mic PCM straight to the streamer's mic input instead of through mLocalAudioSrcPin;
     * bufLen and nbSample are not forwarded.
     */
    private void onLocalAudioFrameMic(ByteBuffer buffer, int bufLen,
                                      int nbSample, int sampleRate, int channels, double presentationTimeMills) {
        if (mMicAudioInputBase != null) {
            mMicAudioInputBase.onAudioPCMAvailable(buffer, (long) presentationTimeMills, channels, sampleRate, 1);
        }
    }

    /**
     * Decodes the embedded PCM clip with the kernel Base64 decoder and, if that throws, decodes
     * the same string with android.util.Base64 using flag 0 (DEFAULT). Returns null only if both
     * paths fail to assign a value.
     */
    byte[] readPcmBytesForFile() {
        byte[] voiceBytes = null;
        try {
            String result = "//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=";
            voiceBytes = Base64.decodeFast(result);
        } catch (Exception e) {
            //使用java API解码
            voiceBytes = android.util.Base64.decode("//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=", 0);
        }
        return voiceBytes;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        AppCrashCompat.swipe(this, true);
        L.i(TAG, StringCompat.string("create"));
        mScreenStreamer.startRecord(mRecordFiles.tmpFile());
    }

    @Override
    public void onConfigurationChanged() {
        L.i(TAG, StringCompat.string("onConfigurationChanged"));
        if (mScreenStreamer != null) {
            // Passes the current decor view so the streamer can follow the new orientation.
            mScreenStreamer.updateLandspace(activity.getWindow().getDecorView());
        }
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
        L.i(TAG, StringCompat.string(
                "onActivityResult->requestCode=", requestCode, ",resultCode=", resultCode, ",isOk=", resultCode == -1));
        //Activity.RESULT_OK是-1
        if (resultCode == Activity.RESULT_CANCELED) {//学生取消
            if (mScreenStreamer !=null) {
                mScreenStreamer.stopRecord();
                mScreenStreamer.release();
                mScreenStreamer = null;
                if (mRecordFiles !=null) {
                    FileUtil.delFile(mRecordFiles.tmpFile());
                }
            }
            //interrupt
            mCancelTask = new Runnable() {
                @Override
                public void run() {
                    RecordSendTask.reportRecordVideoInfo(mRecordId, teacher_id, AccountCompat.getAccountUid(), mLessionStartTime, "err100");
                }
            };
        } else if (resultCode == Activity.RESULT_OK) {//学生接受
            userAcceptRecord = true;
            if (mScreenStreamer != null) {
                mScreenStreamer.onActivityResult(requestCode, resultCode, data);
            }
        }
        return true;
    }

    /**
     * Gate for mixed audio: a frame goes through only when a streamer exists, it reports file
     * recording and onStarted has run. The arguments are reordered on the way, so nbSample becomes
     * the buffer length. From writeAudioFrameTask that means a 2048-byte buffer at 44100 Hz and 1
     * channel.
     */
    private void makeInputAudioFrame(byte[] pcmByte, int bufLen, int mChannel, int mSample, int nbSample, long presentationTimeMills) {
        if (mScreenStreamer != null) {
            if (mScreenStreamer != null && mScreenStreamer.isFileRecording() && mRecrodStart) {
                onLocalAudioFrame(ByteBuffer.wrap(pcmByte), nbSample, bufLen, mSample, mChannel, presentationTimeMills);
            }
        }
    }

    /**
     * Same gate as makeInputAudioFrame, but the frame goes to the mic input path.
     */
    private void makeInputAudioFrameMic(byte[] pcmByte, int bufLen, int mChannel, int mSample, int nbSample, long presentationTimeMills) {
        if (mScreenStreamer != null) {
            if (mScreenStreamer != null && mScreenStreamer.isFileRecording() && mRecrodStart) {
                onLocalAudioFrameMic(ByteBuffer.wrap(pcmByte), nbSample, bufLen, mSample, mChannel, presentationTimeMills);
            }
        }
    }

    @Override
    public void onLiveStateChange(int state) {
        writeAudioMaxTime = System.currentTimeMillis() + 1500 + 1000;
        writeAudioFrame = Boolean.TRUE;
        // writeAudioFrameTask is null after destroyStreamer, so state changes that arrive later
        // start nothing.
        if (writeAudioFrameTask != null) {
            Lite.task.uiTime(writeAudioFrameInterval, writeAudioFrameTask);
        }
    }

    @Override
    public void onError(int result) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void logout() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //mic statr状态码
    private int mStartedMode = -1;
    /**
     * Guards LiveStateCompat.attach so repeated onStarted calls register this listener once.
     */
    private boolean mAttach = false;
    private boolean mPcmTaskAttach = false;
    /**
     * Set by onAccept; without it destroyStreamer deletes the file instead of keeping it.
     */
    private boolean mAccept = false;//是否接受唤起录屏，默认不接受
    /**
     * Holds the cancel report until onAccept queues it; cleared in destroyStreamer.
     */
    private Runnable mCancelTask = null;
    private boolean userAcceptRecord = false;

    boolean pcmTask = Boolean.FALSE;

    private long writeAudioMaxTime;
    /**
     * Replays the whole PCM clip as one frame and passes itself back to Lite.task.uiTime with the
     * 40 ms interval. It runs until writeAudioMaxTime has passed or pcmBytes is cleared, and the
     * timestamp is the current monotonic time in milliseconds.
     */
    Runnable writeAudioFrameTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() < writeAudioMaxTime && writeAudioFrame != Boolean.FALSE && pcmBytes != null) {
                //send and mixer audio data channels,format(PCM16),SampleSize,presentationTimeMillis
                makeInputAudioFrame(pcmBytes, 2, 1, 44100, 2048, System.nanoTime() / 1000 / 1000);
                Lite.task.uiTime(writeAudioFrameInterval, this);
            }
        }
    };

    private boolean writeAudioFrame = Boolean.FALSE;
    /**
     * 1000 / 25 = 40 ms between clip frames.
     */
    private long writeAudioFrameInterval = (1000 / 25);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStarted(int startedMode) {
        L.i(TAG, StringCompat.string("onStarted->", startedMode));
        mStartedMode = startedMode;
        mRecrodStart = Boolean.TRUE;
        if (!mAttach) {
            mAttach = true;
            LiveStateCompat.attach(this);
        }
        if (mStartedMode == 1) {//mic等于录屏
            /*********************外部输入音频*******************/
            mStartTime = System.currentTimeMillis();
            if (mScreenStreamer != null) {
                // The pin must be connected before the engine listener is set, because
                // onLocalAudioFrame drops frames while the pin is unconnected.
                mLocalAudioSrcPin.connect(mScreenStreamer.getAudioFilterMgt().getSinkPin());
                mScreenStreamer.connectAudioInput(mMicAudioInputBase);
            }
            module.mediaEngine.setOnAudioRecordListener(this);//设置音频采集返回监听
            /*********************外部输入音频*******************/
        } else if (startedMode == 2) {//当前采用的是view录屏
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 销毁cxt
     */
    private boolean destroyScreenStreamer() {
        if (mScreenStreamer != null) {
            mScreenStreamer.stopRecord();
            if (mScreenStreamer != null && mScreenStreamer.isFileRecording()) {
                boolean isRecording = mScreenStreamer.isFileRecording();
                mScreenStreamer.setOnScreenCaptureListener(null);
                mScreenStreamer.release();
                mScreenStreamer = null;
                return isRecording;
            } else {
                if (mScreenStreamer != null) {
                    mScreenStreamer.setOnScreenCaptureListener(null);
                    mScreenStreamer.release();
                    mScreenStreamer = null;
                }
            }
        }
        return false;
    }

    /**
     * Live Destroy
     */
    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        AppCrashCompat.swipe(this, false);
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                destroyStreamer(false);
            }
        });
    }

    @Override
    public void onAppCrash() {
        L.i(TAG, "onAppCrash++");
        destroyStreamer(true);
        L.i(TAG, "onAppCrash--");
    }

    @Override
    public void onExitRecord() {
        L.i(TAG, "onExitRecord++");
        destroyStreamer(true);
        L.i(TAG, "onExitRecord--");
    }

    @Override
    public boolean isUserAccept() {
        return userAcceptRecord;
    }

    @Override
    public void onAccept() {
        mAccept = true;
        L.i(TAG, StringCompat.string("onAccept->", "Accept=true"));
        if (mCancelTask != null) {
            Lite.task.queueTask(mCancelTask);
        }
    }

    /**
     * Final teardown shared by every exit. It stops all audio sources, releases the streamer and
     * then keeps or deletes the file. The file is kept only if the streamer was still recording
     * and the user accepted; in mode 1 it is renamed with the duration. On a normal exit the
     * rename and the send task run 1500 ms later.
     */
    private void destroyStreamer(boolean crashOrExit) {
        L.i(TAG, "destroyStreamer++ ", crashOrExit);
        String startedMode = mStartedMode == 1 ? "RECORD_SYSTEM" : "RECORD_VIEW";
        UploadCompat.setSendFile(false);
        L.i(TAG, StringCompat.string("Record StartMode:", mStartedMode, " ,Mode=", startedMode, ",Accept=", mAccept));
        /*************真实关闭录屏*********************************/
        //reset pcm parameter
        pcmTask = Boolean.FALSE;
        pcmBytes = null;
        //unattach
        LiveStateCompat.unattach(this);
        // Worked example: started at t and destroyed at t + 95400 ms gives 95400 / 1000 = 95
        // seconds, with integer division dropping the remainder.
        long durationSecond = (System.currentTimeMillis() - mStartTime) / 1000;//时长:秒
        writeAudioFrameTask = null;
        // Must run before the file is renamed so the streamer has stopped writing to it.
        boolean recording = destroyScreenStreamer();
        L.i(TAG, "destroyScreenStreamer++");
        //destroy
        destroyMediaData();
        if (CoreKit.isDebug()) {//Debug下打印信息
            File file = new File(mRecordFiles.tmpFile());
            String size = FileUtil.formatFileSize(file.length(), FileUtil.SizeUnit.MB);
            StringBuffer buffer = new StringBuffer();
            buffer.append("Record Info->").append(size).append(",").append("fps=").append(infoFps).append(",").append("Resolution=").append(infoVideoResolution).append(",").append("VideoBitRate=").append(infoVideoBitRate);
            L.i(TAG, buffer.toString());
        }
        if (recording && mAccept) {//是录屏,且录屏接受
            // A crash or exit renames the file in place at once and does not create a send task.
            if (crashOrExit) {//异常
                int finalStartedMode = mStartedMode;
                long finalDurationSecond = durationSecond;
                RecordFiles copyFiles = mRecordFiles;
                if (copyFiles != null) {
                    if (finalStartedMode == 1) {
                        //录制
                        copyFiles.renameRecordFile(finalDurationSecond);
                    }
                    copyFiles = null;
                    mRecordFiles = null;
                }
            } else {
                long finalDurationSecond1 = durationSecond;

                int finalMStartedMode1 = mStartedMode;
                // The rename and send are delayed 1500 ms and read the mRecordFiles field when
                // they run. In mode 2, new_file_name stays null, so no send task is created.
                Lite.task.uiTime(1500, new Runnable() {
                    @Override
                    public void run() {
                        String new_file_name = null;
                        if (finalMStartedMode1 == 1) {
                            new_file_name = mRecordFiles.renameRecordFile(finalDurationSecond1);
                        }
                        long startTime = mRecordFiles.getFileCreateTime();//获取文件创建时间
                        if (!TextUtils.isEmpty(new_file_name)) {
                            RecordSendTask.makeTask(teacher_id, AccountCompat.getAccountUid(), mRecordId, new_file_name, finalDurationSecond1,
                                    mLessionStartTime, startTime, System.currentTimeMillis());
                        }
                        mRecordFiles = null;
                    }
                });
            }
        } else {
            // A rejected or non-recording session deletes the temp file only in mode 1; in other
            // modes the reference is just dropped.
            if (mRecordFiles != null) {
                if (mStartedMode == 1) {
                    FileUtil.delFile(mRecordFiles.tmpFile());
                }
                mRecordFiles = null;
            }
        }
        if (module != null) {
            if (module.mediaEngine != null) {
                module.mediaEngine.setOnAudioRecordListener(null);
            }
        }
        // Dropping the activity and module references ends this presenter's use; later callbacks
        // must not rely on them.
        activity = null;
        module = null;
        mCancelTask = null;
        L.i(TAG, "destroyStreamer--");
    }

    /****************************Mic********************************/
    private void destroyMediaData() {
        //reset audio parameter
        if (mLocalAudioSrcPin != null) {
            mLocalAudioSrcPin.disconnect(false);//混音变更断开
            mLocalAudioSrcPin = null;
        }

        /****************************Mic********************************/
        if (mMicAudioInputBase != null) {
            if (mScreenStreamer != null) {
                mScreenStreamer.disconnectAudioInput(mMicAudioInputBase, true);
                mMicAudioInputBase = null;
            }
        }
    }
    /****************************Mic********************************/

    @Override
    public void onAudioRecordFrame(byte[] data, int sampleRate, int channels, int frameSize) {
        if(pcmTask!=Boolean.FALSE){//如果当前pcm有值，置为false
            pcmTask = Boolean.FALSE;
        }
        //send and mixer audio data channels,format(PCM16),SampleSize,presentationTimeMillis
        long presentationTimeMillis = System.nanoTime() / 1000 / 1000 + 600;

        makeInputAudioFrame(data, channels * 2, channels, sampleRate, data.length, presentationTimeMillis);
    }

    /**
     * 麦克风音频数据，送入录屏的麦克风音频输入
     *
     * @param data
     * @param sampleRate
     * @param channels
     * @param frameSize
     */
    @Override
    public void onAudioRecordFrameMic(byte[] data, int sampleRate, int channels, int frameSize) {

        if(pcmTask!=Boolean.FALSE){//如果当前pcm有值，置为false
            pcmTask = Boolean.FALSE;
        }

        long presentationTimeMillis = System.nanoTime() / 1000 / 1000 + 600;
        makeInputAudioFrameMic(data, channels * 2, channels, sampleRate, data.length, presentationTimeMillis);
    }

}
