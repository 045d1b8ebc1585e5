/*
 * Owns at most one microphone recording thread per process through a lazily created singleton, and
 * changes all its state while holding the lock on that instance. start checks the audio
 * permission, copies and validates the parameters, builds a mono AudioRecord with a buffer 30
 * times the platform minimum, prepares the shared _control, and launches a RecorderThread with the
 * caller's Listener. stop, pause and resume only forward a request to _control. reset interrupts
 * the recording thread and waits for it, and the thread itself calls clearRecThread, which frees
 * the Recorder for the next start.
 */
package com.lanvatia.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.lanvatia.aiengine.inner.AILog;

/**
 * glossary
 * <p>麦克风读取音频的模组为录音机模组：<code>RecorderThread</code></p>
 * <p>多线程锁标：<code>this</code></p>
 * <p>输出音频 - 使用input来表述麦克风音频，以output来表述业务模组输出的音频</p>
 * */
public class Recorder {

    /**
     * Package-visible so RecSaveWav logs under the same tag.
     */
    final static String LOG_TAG = "lanvatia_recorder";

    // single-instance
    private static Recorder instance = null;

    // 麦克风录音输出控制参数
    final RecorderThread.Control _control = new RecorderThread.Control();
    /**
     * Non-null means a recording is running, and start refuses with a busy error until
     * clearRecThread or reset sets it back to null.
     */
    private Thread _recThread = null;

    private Recorder(){
    }

    public static Recorder sharedInstance(){
        if(instance == null){
            synchronized (Recorder.class){
                if(instance == null){
                    instance = new Recorder();
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     * */
    public void start(Context context, RecordParam aParam, Listener aListener) throws RecorderException {
        // The checks run in a fixed order: permission, null parameter, copy, parameter validation,
        // busy state, buffer size, then AudioRecord creation. The thread is only started once
        // every check passes, and each failure throws a RecorderException.
        synchronized (this) {
            if(!recordPermissionGranted(context)) {
                throw new RecorderException("start recorder fail: no permission " + Manifest.permission.RECORD_AUDIO);
            }
            if(aParam == null) {
                throw new RecorderException("start recorder fail: illegal argument: 'recordParam' is null");
            }

            // 复制参数，避免修改调用方的对象
            RecordParam param = aParam;
            try {
                // If cloning fails, only a warning is logged and param still points at the
                // caller's object, so filterParams then runs on that object directly.
                param = (RecordParam) param.clone();
            } catch (CloneNotSupportedException e) {
                AILog.w(LOG_TAG, e.getMessage());
            }
            try {
                param.filterParams();
            } catch (RecorderException e) {
                throw new RecorderException("start recorder fail: " + e.getMessage());
            }
            // 录音机
            if(_recThread != null) {
                throw new RecorderException("start recorder fail: busy, already started");
            }
            // A sampleBytes of 1 selects 8-bit PCM and any other value 16-bit. The channel mask is
            // always mono, whatever param.channel holds.
            int audioEncoding = param.sampleBytes == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int minRecordBufferSize = AudioRecord.getMinBufferSize(param.sampleRate, AudioFormat.CHANNEL_IN_MONO, audioEncoding);
            if(minRecordBufferSize == AudioRecord.ERROR) {
                throw new RecorderException("start recorder fail: AudioRecord.getMinBufferSize() fail "+minRecordBufferSize);
            }
            if(minRecordBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                throw new RecorderException("start recorder fail: unsupported channel(" + param.channel
                        + "), sampleBytes(" + param.sampleBytes + "), sampleRate(" + param.sampleRate
                        + ") : AudioRecord.getMinBufferSize() fail " + minRecordBufferSize);
            }
            // The buffer is 30 times the reported minimum, so a minimum of 1280 bytes gives 38400.
            AudioRecord audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    param.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    audioEncoding,
                    minRecordBufferSize * 30
            );
            if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // Released before throwing, so a failed AudioRecord does not keep the microphone
                // resources it may have taken.
                audioRecord.release();
                throw new RecorderException("start recorder fail: new AudioRecord fail");
            }
            // 开始录音线程
            _control.clearApply();

            RecorderThread recThread = new RecorderThread(this, param, audioRecord, aListener);
            _recThread = new Thread(recThread);
            _recThread.start();
        }
    }

    /** 当前录音机是否在录音中。 */
    public boolean isInUse(){
        // Reads _recThread under the same lock that start, reset and clearRecThread use to change
        // it.
        synchronized (this){
            return _recThread != null;
        }
    }

    /**
     * 停止当前的工作状态(录音、暂停、恢复)
     * */
    public void stop(){
        // Only signals _control and does not clear _recThread, so isInUse stays true until the
        // recording thread calls clearRecThread. The log reports how many milliseconds the call
        // took.
        synchronized (this) {
            long startAt = System.nanoTime()/1000000;
            _control.stop();
            AILog.i(LOG_TAG, "Recorder.stop() cost:"+(System.nanoTime()/1000000 - startAt));
        }
    }

    /**
     * 暂停当前的工作状态(录音)
     * */
    public void pause(){
        synchronized (this) {
            long startAt = System.nanoTime()/1000000;
            _control.pause();
            AILog.i(LOG_TAG, "Recorder.pause() cost:"+(System.nanoTime()/1000000 - startAt));
        }
    }

    /**
     * 恢复当前的工作状态(录音)
     * */
    public void resume(){
        synchronized (this) {
            long startAt = System.nanoTime()/1000000;
            _control.resume();
            AILog.i(LOG_TAG, "Recorder.resume() cost:"+(System.nanoTime()/1000000 - startAt));
        }
    }

    /**
     * 清空内部状态，防止意外情况下的资源没有正常释放，下次不能再正常使用 Recorder.
     * */
    public void reset(){
        synchronized (this) {
            long startAt = System.nanoTime()/1000000;
            // Interrupts and joins the recording thread. If the join itself is interrupted, the
            // caller's interrupt flag is restored and _recThread is still cleared.
            if(_recThread != null) {
                _recThread.interrupt();
                try {
                    _recThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                _recThread = null;
            }
            AILog.i(LOG_TAG, "Recorder.reset() cost:"+(System.nanoTime()/1000000 - startAt));
        }
    }

    /**
     * for internal changing _recThread in record-thread
     * */
    void clearRecThread(){
        // Takes the same lock as start, so clearing the busy marker cannot interleave with a start
        // in progress.
        synchronized (this){
            _recThread = null;
        }
    }

    public static boolean recordPermissionGranted(Context context){
        // Runtime permission checks exist only from API 23 (M). Earlier versions grant
        // RECORD_AUDIO at install, so this returns true without asking.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            return true;
        }else{
            int ret = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            return ret == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Callbacks passed to start and handed, with the recording parameters and the AudioRecord, to
     * the RecorderThread built there.
     */
    public interface Listener {

        /**
         * 录音准备成功，每次录音前回调一次。
         */
        void onRecordStart(Recorder recorder);

        /**
         * 每读到一帧分帧数据，回调一个该方法。
         */
        void onRecordFrame(Recorder recorder, byte[] frame);

        /**
         * 当录音因为某种原因暂停时，回调一次该方法，告知已经暂停。
         */
        void onRecordPause(Recorder recorder);

        /**
         * 当录音暂停恢复时，回调一次该方法，告知已经恢复。
         */
        void onRecordResume(Recorder recorder);

        /**
         * 每次外界调用录音停止时，回调一次该方法。
         *
         * @param recFilePath 录音文件path
         * @param recordDuration 录音时长秒
         */
        void onRecordStop(Recorder recorder, String recFilePath, double recordDuration);

        /**
         * 当录音发生异常时，回调本方法。
         */
        void onRecordException(Recorder recorder, RecorderException e);
    }

}
