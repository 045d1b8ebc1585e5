/*
 * Scans the video cache directory when no upload is in progress and, if it holds any entry, starts
 * the cache upload pass in RecordSendTask.
 */
package com.cytetor.record;

import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.util.L;

import java.io.File;

public class RecordCacheTask implements Runnable {
    @Override
    public void run() {
        boolean isSend=UploadCompat.isSendFile();
        L.i("Record","RecordCacheTask->run+>send=",isSend);
        // While the send flag is set, files from the running batch are still in the directory, so
        // scanning now would queue them a second time.
        if(!isSend){
            String dir=StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
            File fileDir = new File(dir);
            if (fileDir.exists()) {
                try {
                    L.i("Record","RecordCacheTask->length=",fileDir.length());
                    // list() returns null for an unreadable directory, and an OutOfMemoryError
                    // while listing ends the run quietly.
                    String[] files=fileDir.list();
                    if(files!=null&&files.length>0){
                        L.i("Record","RecordCacheTask->FileList=",files.length);
                        RecordSendTask.checkRecordCache();
                    }
                }
                catch (OutOfMemoryError e)
                {
                }
            }
        }
    }
}
