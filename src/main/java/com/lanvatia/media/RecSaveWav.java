/*
 * Writes recorded PCM bytes to a WAV file in three calls that must come in this order: begin, any
 * number of append, then end. begin creates or truncates the file and reserves a 44-byte header.
 * append streams raw audio behind the header through a buffered stream. end closes the stream and
 * writes the header from the file's final length. The first failure is kept in mSaveError, which
 * turns every later call into a no-op, and end returns it. After end succeeds, mFinished turns
 * further calls into no-ops, and end returns null again.
 */
package com.lanvatia.media;

import com.lanvatia.aiengine.inner.AILog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

class RecSaveWav extends RecSave {

    private final File mFile;
    private final int mChannel;
    private final int mSampleBytes;
    private final int mSampleRate;

    private BufferedOutputStream mBos = null;
    private boolean mBegun = false;
    private SaveError mSaveError = null;
    private boolean mFinished = false;

    RecSaveWav(File file, int channel, int sampleBytes, int sampleRate){
        super();
        mFile = file;
        mChannel = channel;
        mSampleBytes = sampleBytes;
        mSampleRate = sampleRate;
    }

    /**
     * Returns at once after an earlier error, after end has finished, or if begin already ran, so
     * repeated calls open the file only once.
     */
    @Override
    void begin(){
        if(mSaveError != null){
            return;
        }
        if(mFinished){
            return;
        }
        if(mBegun){
            return;
        }

        if(null == mFile){
            mSaveError = new SaveError("save record file fail: file is null");
            AILog.e(Recorder.LOG_TAG, mSaveError.msg);
            return;
        }
        // An existing path must be a writable regular file, and a directory or read-only file
        // records an error before anything is opened.
        if(mFile.exists()){
            if(!mFile.isFile()){
                mSaveError = new SaveError("save record file fail: file is a directory");
                AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
                return;
            }
            if(!mFile.canWrite()){
                mSaveError = new SaveError("save record file fail: file cannot write");
                AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
                return;
            }
        }else{
            File parentFile = mFile.getParentFile();
            // A path with no parent, such as a bare file name, skips directory creation, and only
            // a failed mkdirs for a missing parent counts as an error.
            if(null != parentFile && !parentFile.exists() && !parentFile.mkdirs()){
                mSaveError = new SaveError("save record file fail: file cannot create");
                AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
                return;
            }
            try {
                // false means the file appeared after the exists check. It is only logged, because
                // the stream below overwrites it anyway.
                if(!mFile.createNewFile()){
                    AILog.i(Recorder.LOG_TAG, "already exists: "+mFile.getPath() + ", will cover it");
                }
            } catch (IOException e) {
                mSaveError = new SaveError("save record file fail: file cannot create");
                AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
                return;
            }
        }

        try {
            // append=false truncates any earlier content, so the file always starts with the new
            // header placeholder.
            FileOutputStream fos = new FileOutputStream(mFile, false);
            mBos = new BufferedOutputStream(fos);
            // Zero-filled placeholder, so the audio begins at byte 44, where end later writes the
            // real header over it.
            byte[] header = new byte[44];
            Arrays.fill(header, (byte)0);
            mBos.write(header);
            mBegun = true;
        } catch (IOException e){
            try {
                if(mBos != null){
                    mBos.close();
                    mBos = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
        }
    }

    @Override
    void append(byte[] bytes, int size){
        if(mSaveError != null){
            return;
        }
        if(mFinished){
            return;
        }
        if(!mBegun){
            mSaveError = new SaveError("save record file fail: don't call 'append' before 'begin'");
            AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
            return;
        }

        try {
            mBos.write(bytes, 0, size);
        } catch (IOException e) {
            try {
                if(mBos != null){
                    mBos.close();
                    mBos = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
        }
    }

    @Override
    SaveError end(){
        if(mSaveError != null){
            return mSaveError;
        }
        if(mFinished){
            return null;
        }
        if(!mBegun){
            mSaveError = new SaveError("save record file fail: don't call 'end' before 'begin'");
            AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
            return mSaveError;
        }

        // Closing first pushes the buffered tail to disk; otherwise the file length read below
        // would miss the bytes still sitting in the buffer.
        try {
            if(mBos != null){
                mBos.close();
                mBos = null;
            }
        } catch (IOException e) {
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e(Recorder.LOG_TAG, mSaveError.msg + ", " + mFile.getPath());
            return mSaveError;
        }
        // 开始填充wav文件头头
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(mFile, "rw");
            randomAccessFile.seek(0); // write at file start
            // The length includes the 44-byte placeholder. For 32000 bytes of audio the file is
            // 32044 bytes, which gives ChunkSize 32036 and Subchunk2Size 32000.
            final long totalAudioLen = randomAccessFile.length();
            final long totalDataLen = totalAudioLen - 8;
            randomAccessFile.writeBytes("RIFF"); // token ChunkID
            // RandomAccessFile writes numbers big-endian, while WAV header fields are
            // little-endian, hence reverseBytes on every int and short.
            randomAccessFile.writeInt(Integer.reverseBytes((int) totalDataLen)); // value ChunkSize
            randomAccessFile.writeBytes("WAVE"); // token Format
            randomAccessFile.writeBytes("fmt "); // token Subchunk1ID
            randomAccessFile.writeInt(Integer.reverseBytes(16)); // value Subchunk1Size: 16 for PCM
            final int audioFormat = 1;//AudioFormat: 1->PCM
            randomAccessFile.writeShort(Short.reverseBytes((short) audioFormat)); // value AudioFormat
            randomAccessFile.writeShort(Short.reverseBytes((short) mChannel)); // value NumChannels
            randomAccessFile.writeInt(Integer.reverseBytes(mSampleRate)); // value SampleRate
            // Bytes per second of audio, so mono at 16000 Hz with 2-byte samples gives 32000.
            // BlockAlign on the next line is the bytes per frame, 2 in that case.
            randomAccessFile.writeInt(Integer.reverseBytes(mChannel * mSampleRate * mSampleBytes)); // value ByteRate
            randomAccessFile.writeShort(Short.reverseBytes((short) (mChannel * mSampleBytes))); // value BlockAlign
            // Bits per sample is the width of one sample in bits, so 2-byte samples give 16.
            randomAccessFile.writeShort(Short.reverseBytes((short) (mSampleBytes * 8))); // value BitsPerSample
            randomAccessFile.writeBytes("data"); // token Subchunk2ID
            randomAccessFile.writeInt(Integer.reverseBytes((int) (totalAudioLen - 44))); // value Subchunk2Size
            randomAccessFile.close();
        }catch (IOException e) {
            // Closes the header file if it was opened. This path does not log the error; end
            // returns it to the caller instead.
            if(null != randomAccessFile){
                try {
                    randomAccessFile.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            new SaveError("save record file fail: " + e.getMessage());
            return mSaveError;
        }

        // Set only after the header is complete, so a failed header write never marks the save as
        // finished.
        mFinished = true;
        return null;
    }

}
