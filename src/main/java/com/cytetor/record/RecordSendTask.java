/*
 * Uploads finished screen recordings to Qiniu cloud storage and reports each upload to the
 * backend. checkRecordCache lists the video directory, deletes parsed recordings whose video
 * length is not positive, and queues one task per remaining recording through makeTask. Each task
 * fetches an upload token, builds a storage key and uploads synchronously. On success it queues a
 * second runnable that reports the upload up to three times and deletes the local file once a
 * report succeeds. A static count of unfinished tasks drives UploadCompat's send flag, which stays
 * set from the first task's creation until the last task or report finishes.
 */
package com.cytetor.record;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.rtc.task.LogTokenTask;
import com.ralberen.CoreKit;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

public class RecordSendTask implements Runnable {

    private String TAG = "RecordSendTask";
    private final String teacher_id;
    private final String student_id;
    private final String file;
    private final String lessionId;
    private final long videoTime;
    private long lessionStartTime;
    private long fileCreateTime;
    private long classOverTime;
    /**
     * Counts the attempts made by the report runnable, and is set to 5 after a success so the loop
     * ends.
     */
    private int reportVideoInfoCount = 0;
    private String updateFileKey;
    /**
     * Counts tasks created but not yet released, guarded by the class lock in holdSendFile and
     * releaseSendFile.
     */
    private static int pendingTasks = 0;
    /**
     * Set once the report runnable is queued; from then on that runnable releases the count
     * instead of run().
     */
    private boolean reportQueued = false;

    private RecordSendTask(String teacherId, String studentId, final String lessionId,
                           String file, long videoTime, long lessionStartTime, long fileCreateTime, long classOverTime) {
        this.teacher_id = teacherId;
        this.student_id = studentId;
        this.file = file;
        this.lessionId = lessionId;
        this.videoTime = videoTime;
        this.lessionStartTime = lessionStartTime;
        this.fileCreateTime = fileCreateTime;
        this.classOverTime = classOverTime;
        // Creating a task marks an upload as in progress; the flag is cleared once every created
        // task has finished its attempt and, after a successful upload, its report.
        holdSendFile();
    }

    /**
     * Each call must be matched by exactly one releaseSendFile, which comes from either run() or
     * the report runnable.
     */
    private static synchronized void holdSendFile() {
        pendingTasks++;
        UploadCompat.setSendFile(true);
    }

    private static synchronized void releaseSendFile() {
        // The guard keeps an unmatched release from driving the count below zero.
        if (pendingTasks > 0) {
            pendingTasks--;
        }
        // Only the last release clears the flag. For example, three tasks set it at the first hold
        // and clear it at the third release.
        if (pendingTasks == 0) {
            UploadCompat.setSendFile(false);
        }
    }

    public static void checkRecordCache() {
        RecordFiles recordFiles = new RecordFiles();
        File[] files = recordFiles.recordCacheFiles();
        if (files != null) {
            L.i("Record", "checkRecordCache->Files=", files.length);
            // Every listed file queues its own task; the shared send flag stays set until the
            // last of them has finished.
            for (File file : files) {
                // Entries that fail to parse, such as a temporary file still ending in a 0 field,
                // are neither uploaded nor deleted.
                RecordCacheFile fileInfo = RecordFiles.parseFileNameParameter(file.toString());
                if (fileInfo != null) {
                    if (fileInfo.time > 0) {
                        RecordSendTask.upCacheFile(fileInfo);
                        String filePath = file.toString();
                        String cacheInfo = StringCompat.string("checkRecordCache->makeTask videoTime=", fileInfo.time,",file=", filePath);
                        L.i("Record", cacheInfo);
                    } else {
                        String filePath = file.toString();
                        String cacheInfo =StringCompat.string("checkRecordCache->videoTime=", fileInfo.time,",file=", filePath);
                        L.i("Record", cacheInfo);
                        FileUtil.delFile(filePath);
                    }
                }
            }
        } else {
            L.i("Record", "checkRecordCache->Files=NULL");
        }
    }

    private static void upCacheFile(RecordCacheFile fileInfo) {
        if (fileInfo.time > 0) {
            RecordSendTask.makeTask(fileInfo.teacherId, fileInfo.studentId, fileInfo.lessionId,
                    fileInfo.filePath, fileInfo.time,
                    fileInfo.lessionStartTime, fileInfo.fileCreateTime, fileInfo.classOverTime);
            String filePath = fileInfo.filePath;
            String cacheInfo = StringCompat.string("checkRecordCache->makeTask videoTime=", fileInfo.time,",file=", filePath);
            L.i("Record", cacheInfo);
        } else {
            String filePath = fileInfo.filePath;
            String cacheInfo =StringCompat.string("checkRecordCache->videoTime=", fileInfo.time,",file=", filePath);
            L.i("Record", cacheInfo);
            FileUtil.delFile(filePath);
        }
    }

    /**
     * The constructor increments the pending count before the task is queued, so the send flag is
     * already set when makeTask returns.
     */
    public static void makeTask(String teacherId, String studentId, final String lessionId,
                                String file, long videoTime, long lessionStartTime, long fileCreateTime, long classOverTime) {
        L.i("Record", new String[]{"makeTask->", file});
        RecordSendTask task = new RecordSendTask(teacherId, studentId, lessionId,
                file, videoTime, lessionStartTime, fileCreateTime, classOverTime);
        Lite.task.queueTask(task);
    }

    /**
     * Upload settings: 512 KiB chunks, HTTPS, no proxy and a fixed zone.
     */
    private Configuration buildConfig() {
        Configuration config = new Configuration.Builder()
                .proxy(null)
                .chunkSize(512 * 1024)  //分片上传时，每片的大小
                .connectTimeout(20)            //链接超时
                .useHttps(true)
                .responseTimeout(60)          //服务器响应超时
                .zone(FixedZone.zone2)
                .build();
        return config;
    }

    @Override
    public void run() {
        L.i(TAG, "run+");
        try {
            runImpl();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!reportQueued) {
                releaseSendFile();
            }
        }
        L.i(TAG, "run-");
    }

    void runImpl() {
        File recordFile = new File(file);
        DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat sdf2 = new SimpleDateFormat("HH_mm_ss", Locale.getDefault());

        // classOverTime is in milliseconds. For example, a file renamed at 14:05:09 gives s2 =
        // 14_05_09, and both strings use the device's default time zone and locale.
        String s = sdf1.format(new Date(classOverTime));
        String s2 = sdf2.format(new Date(classOverTime));

        LogTokenTask logTokenTask = new LogTokenTask();
        logTokenTask.runTask();
        // The token is null if the request fails, and it is passed on to the upload unchanged.
        String uploadToken = getUploadToken();

        String version = StringCompat.string("android_",
                CoreKit.getSplashTheme(), "_",
                CoreKit.getVersionCode());
        // The key is the student id, rtc_record_screen, android_<theme>_<version>, the date
        // folder, then the time joined to the file name, e.g.
        // s/rtc_record_screen/android_T_12/<date>/14_05_09_<name>.mp4. The report sends this key,
        // so it must be set before the upload.
        updateFileKey = StringCompat.string(student_id, "/rtc_record_screen/", version, "/",
                s, "/", s2, "_", recordFile.getName());
        Configuration configuration = buildConfig();
        UploadManager uploadManager = new UploadManager(configuration);

        uploadFileSync(file, uploadManager, updateFileKey, uploadToken);
    }

    private void uploadFileSync(String file, UploadManager uploadManager,
                                final String fileKey, String uploadToken) {
        String fileInfo = StringCompat.string("uploadFileSync-File->", file);
        L.i(TAG, fileInfo);
        String keyInfo = StringCompat.string("uploadFileSync-Key->", fileKey);
        L.i(TAG, keyInfo);

        UploadOptions options = new UploadOptions(null, null, false,
                null, null);

        // syncPut blocks this worker thread until the upload ends, so the report is queued only
        // after the upload has returned.
        ResponseInfo res = uploadManager.syncPut(file, fileKey, uploadToken, options);

        // A null result is treated as a failed upload.
        if (res != null && res.isOK()) {
            String info = StringCompat.string("uploadFileSync->Upload Success,", res.toString());
            L.i(TAG, info);
            // Up to three report attempts run back to back with no delay. After a success the
            // local file is deleted; otherwise it stays in the video directory and a later cache
            // scan can upload it again.
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (reportVideoInfoCount < 3) {
                            if (reportRecrodVideo()) {
                                // 5 is past the limit of 3, so the loop ends after the first
                                // success.
                                reportVideoInfoCount = 5;
                                FileUtil.delFile(file);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Releases the count this task took, whatever the outcome of the reports.
                        releaseSendFile();
                    }
                }
            });
            reportQueued = true;
        } else if (res != null) {
            String info = StringCompat.string("uploadFileSync->Upload Fail,", res.toString());
            L.i(TAG, info);
        } else {
            L.i(TAG, "uploadFileSync->Upload Fail");
        }
        // The flag is released by run() on failure, or by the queued report once it finishes.
    }

    /**
     * Sends a report with a fixed video time of 1, the file name none.mp4 and the caller's
     * message, stamped with the current time in seconds. Failures and exceptions are only logged.
     */
    public static void reportRecordVideoInfo(String lessionId, String teacherId, String studentId,
                                             long lessionStartTime, String msg) {
        L.i("RecordSendTask", "reportRecordVideoInfo+");
        String baseurl = EnvMode.envUri("http://dev.query.app.example", "https://query.app.example");

        long createTime = System.currentTimeMillis() / 1000;

        try {
            Response<JSONObject> response = Lite.api.reportRecordVideo(baseurl,
                    lessionId, teacherId, studentId,
                    1, "none.mp4",
                    String.valueOf(lessionStartTime), createTime, msg);

            if (response.isSuccessful()) {
                JSONObject res = response.body();
                String info = StringCompat.string("reportRecordVideoInfo->Response:",
                        response.isSuccessful(),",result=",res.toJSONString());
                L.i("RecordSendTask",info);
            } else {
                String info = StringCompat.string("reportRecordVideoInfo->Response:",
                        response.isSuccessful(),
                        ",",response.errorBody().string());
                L.i("RecordSendTask",info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i("RecordSendTask", "reportRecordVideoInfo ERROR");
        }
        L.i("RecordSendTask", "reportRecordVideoInfo-");
    }

    /**
     * Returns true only on a successful HTTP response. The attempt count rises before the request,
     * so a thrown exception still uses up one of the three tries.
     */
    boolean reportRecrodVideo() {
        boolean success = Boolean.FALSE;
        L.i(TAG, "reportRecrodVideo+");
        String baseurl = EnvMode.envUri("http://dev.query.app.example", "https://query.app.example");
        reportVideoInfoCount++;
        try {
            // Reports the stored key, the video length and fileCreateTime in seconds, with the
            // message 200.
            Response<JSONObject> response = Lite.api.reportRecordVideo(baseurl,
                    lessionId, teacher_id, student_id,
                    videoTime, updateFileKey,
                    String.valueOf(lessionStartTime), fileCreateTime, "200");

            if (response.isSuccessful()) {
                String info = StringCompat.string("reportRecrodVideo->Response:", response.isSuccessful());
                L.i(TAG, info);
                success = Boolean.TRUE;
            } else {
                String info = StringCompat.string("reportRecrodVideo->Response:",
                        response.isSuccessful(),
                        ",",response.errorBody().string());
                L.i(TAG, info);
            }

        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "reportRecrodVideo ERROR");
        }
        L.i(TAG, "reportRecrodVideo-");
        return success;
    }

    /**
     * Requests a token for the record-screen bucket. Returns null on an unsuccessful response, on
     * a body without uptoken, or on any exception.
     */
    String getUploadToken() {
        L.i(TAG, "getUploadToken+");
        String token = null;
        try {
            Response<JSONObject> response = Lite.api.tokenQiniuBucket("record-screen");
            if (response.isSuccessful()) {
                JSONObject obj = response.body();
                if (obj != null && obj.containsKey("uptoken")) {
                    token = obj.getString("uptoken");
                }
                String info = StringCompat.string("getUploadToken-Response:", response.isSuccessful());
                L.i(TAG, info);
            } else {
                String info = StringCompat.string("getUploadToken-Response:"
                        , response.isSuccessful(),
                        ",",response.errorBody().string());
                L.i(TAG, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "getUploadToken ERROR");
        }
        L.i(TAG, "getUploadToken-");
        return token;
    }
}
