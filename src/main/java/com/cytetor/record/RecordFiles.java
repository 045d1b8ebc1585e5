/*
 * Names and locates screen-recording files in the video storage directory. The four-argument
 * constructor builds a temporary path whose name encodes ids and times and ends in a 0 field.
 * renameRecordFile later replaces that 0 with the video length and appends the current time,
 * giving the eight underscore-separated fields that parseFileNameParameter reads back into a
 * RecordCacheFile. The no-argument constructor only prepares the directory so the cache can be
 * listed with recordCacheFiles.
 */
package com.cytetor.record;

import com.ralberen.CoreKit;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.util.L;

import java.io.File;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public class RecordFiles implements Disposable {

    private String TAG = "RecordFiles";
    private String recordHeader = "RV1";
    private String tmpRecordFile;
    private String tmpDir;
    private String appInfo;
    private String teacherId;
    private String studentId;
    private String lessionId;
    private long lessionStartTime;
    private long fileCreateTime;

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public RecordFiles(String teacherId, String studentId, String lessionId, long lessionStartTime) {
        this.teacherId = teacherId;
        this.studentId = studentId;
        this.lessionId = lessionId;
        this.lessionStartTime = lessionStartTime;
        // Stored in seconds, unlike the millisecond time that renameRecordFile appends.
        fileCreateTime = System.currentTimeMillis() / 1000;
        String deviceInfo = SystemUtil.getDeviceInfo().toLowerCase();
        // appInfo is joined to the header with no separator, so it becomes part of the first name
        // field, and any underscore inside it would shift every later field.
        appInfo = StringCompat.string("-", CoreKit.getVersionCode(),
                "-", CoreKit.getSplashTheme(),
                "-", deviceInfo.replaceAll(" ", "-"));

        // Example: ids t, s and l with start 500 and create 600 give
        // RV1<appInfo>_t_s_l_500_600_0.mp4. That name splits into only seven fields, so the cache
        // scan never parses a file that was not renamed.
        String fileName = StringCompat.string(recordHeader, appInfo, "_", this.teacherId, "_", this.studentId,
                "_", this.lessionId,
                "_", this.lessionStartTime,
                "_", this.fileCreateTime,
                "_", 0, ".mp4");
        tmpDir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
        File file = new File(tmpDir, fileName);
        tmpRecordFile = file.toString();
        L.i(TAG, StringCompat.string("RecordFiles()->", tmpRecordFile));
    }


    public RecordFiles() {
        tmpDir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
        String deviceInfo = SystemUtil.getDeviceName();
        appInfo = StringCompat.string("-", CoreKit.getVersionCode(),
                "-", CoreKit.getSplashTheme(),
                "-", deviceInfo.replaceAll(" ", "-"));
        appInfo = StringCompat.string(appInfo, "-", deviceInfo);
    }

    @Override
    public void dispose() {
        // recordCacheFiles needs tmpDir, so it must be called before dispose.
        tmpDir = null;
        appInfo = null;
    }

    /**
     * Lists every entry of the video directory, not only recordings. Returns null when the
     * directory can't be listed or listing runs out of memory.
     */
    public File[] recordCacheFiles() {
        try {
            File dir = new File(tmpDir);
            return dir.listFiles();
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    /**
     * Returns null unless the name starts with RV1 or RV2 and, without its extension, splits on
     * underscores into exactly eight fields. Field 0 holds the header and app info and is ignored,
     * and fields 4 to 7 must be numeric for Long.parseLong.
     */
    public static RecordCacheFile parseFileNameParameter(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        if (fileName.startsWith("RV1") || fileName.startsWith("RV2")) {
            fileName = FileUtil.getFileNameNoEx(fileName);
            String[] fileNameItems = fileName.split("_");
            if (fileNameItems.length == 8) {
                RecordCacheFile fileInfo = new RecordCacheFile();
                fileInfo.teacherId = fileNameItems[1];
                fileInfo.studentId = fileNameItems[2];
                fileInfo.lessionId = fileNameItems[3];
                fileInfo.lessionStartTime = Long.parseLong(fileNameItems[4]);
                fileInfo.fileCreateTime = Long.parseLong(fileNameItems[5]);
                fileInfo.time = Long.parseLong(fileNameItems[6]);
                fileInfo.classOverTime = Long.parseLong(fileNameItems[7]);
                fileInfo.filePath = filePath;
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Returns the new path when the temporary file exists, else null. The last field becomes the
     * wall-clock time in milliseconds, which RecordSendTask later reads as the class-over time.
     */
    public String renameRecordFile(long videoTime) {
        L.i(TAG, "renameRecordFile+");
        File file = new File(tmpRecordFile);
        if (file.exists()) {
            String fileName = StringCompat.string(recordHeader, appInfo, "_", teacherId, "_", studentId,
                    "_", lessionId,
                    "_", lessionStartTime,
                    "_", fileCreateTime,
                    "_", videoTime,
                    "_", System.currentTimeMillis(), ".mp4");

            File renamedFile = new File(file.getParent(), fileName);

            file.renameTo(renamedFile);

            String filePath = renamedFile.toString();
            L.i(TAG, StringCompat.string("renameRecordFile-->rename:", renamedFile.toString()));

            return filePath;
        } else {
            L.i(TAG, "renameRecordFile+");
        }
        return null;
    }

    public String tmpFile() {
        return tmpRecordFile;
    }

}
