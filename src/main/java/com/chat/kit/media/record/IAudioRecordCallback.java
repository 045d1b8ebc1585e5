/*
 * Events a recorder reports back: ready, started with its target file, succeeded with the file and
 * its length, failed, reached the maximum time, or cancelled.
 */
package com.chat.kit.media.record;

import java.io.File;

public interface IAudioRecordCallback {

    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordReachedMaxTime(final int maxTime);

    void onRecordCancel();
}
