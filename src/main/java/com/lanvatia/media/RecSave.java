/*
 * Recording sink called as begin, any number of appends, then end; end returns null on success.
 */
package com.lanvatia.media;

/**
 * 录音保存
 */
abstract class RecSave {
    abstract void begin();

    abstract void append(byte[] bytes, int size);

    abstract SaveError end();
}
