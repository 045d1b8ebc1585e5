/*
 * Recording settings whose defaults give 16-bit mono at 16000 Hz, 32000 bytes per second, no
 * duration limit and no save file. filterParams throws on unsupported values and fixes duration in
 * place.
 */
package com.lanvatia.media;

import java.io.File;

/**
 * 录音参数
 */
public class RecordParam implements Cloneable {
    /* 每个采样的字节数：1 或 2 */
    public int sampleBytes = 2;
    /* 采样率 */
    public int sampleRate = 16000;
    /* 声道数 */
    public int channel = 1;
    /* 最长录音时长，单位毫秒；不大于 0 时不限 */
    public int duration = 0;
    /* 录音保存文件；为 null 时不保存 */
    public File saveFile = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same saveFile object.
        return super.clone();
    }

    void filterParams() throws RecorderException {
        if (sampleBytes != 1 && sampleBytes != 2)
            throw new RecorderException("illegal argument: sampleBytes(" + sampleBytes + ")");
        if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 44100)
            throw new RecorderException("illegal argument: sampleRate(" + sampleRate + ")");
        if (channel != 1)
            throw new RecorderException("illegal argument: channel(" + channel + ")");
        // A negative duration becomes 0, meaning no limit, instead of raising an error.
        if (duration < 0)
            duration = 0;
    }
}
