/*
 * Holds the process-wide flag that marks an upload batch as running, and schedules the cache scan
 * only while that flag is clear.
 */
package com.cytetor.record;

import com.ralberen.kernel.task.TimeTask;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;

public class UploadCompat {
    private static boolean SEND_FILE = Boolean.FALSE;
    public static final int RECORD_QUALITY_LOW = 1;
    public static final int RECORD_QUALITY_IN = 2;
    public static final int RECORD_QUALITY_HIGH = 3;
    public static final int RECORD_QUALITY_HIGH_HD = 4;

    public static void makeRecordScreenCache(long delay) {
        // delay is multiplied by 1000 before it is handed to uiTime; for example, 5 becomes 5000.
        long waitTime = delay * 1000;
        L.i("Record", "makeRecordScreenCache+ >waitTime=", waitTime);
        if(!SEND_FILE){
            Lite.task.uiTime(waitTime, new TimeTask(RecordCacheTask.class));
        }
        L.i("Record", "makeRecordScreenCache-");
    }

    /**
     * Synchronized with setSendFile, so readers on other threads see the latest value.
     */
    synchronized static boolean isSendFile() {
        return SEND_FILE;
    }

    public synchronized static void setSendFile(boolean send) {
        SEND_FILE = send;
    }
}
