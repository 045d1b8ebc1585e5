/*
 * Runnable that uploads one log file to Qiniu storage and reports the result through a FileCall.
 * uploadFile only stores the file path, account, time range and callback; run must come after it,
 * calling runTaskImpl, which fetches an upload token through LogTokenTask, builds an object key
 * and starts the upload. The callback gets ok with the key, or error with code 2 when the token is
 * empty and 1 otherwise.
 */
package com.lib.agora;

import android.content.Context;
import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import org.prisavex.framework.util.StringCompat;
import com.lib.agora.file.LogTokenTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norravo.file.FileCall;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class LogTask implements Runnable {
    private String appVerson;
    private String TAG = "LogTask";
    private Context context;
    private String filePath;
    private String account;
    private String fileUrl = "";

    private long startTime;
    private long endTime;
    private FileCall fileCall;

    public LogTask(Context _context, String _appVerson) {
        context = _context;
        appVerson = _appVerson;
    }

    /**
     * Stores parameters without uploading; calling run first would pass a null path, and new
     * File(null) throws NullPointerException.
     */
    public void uploadFile(String _filePath, String _account,long _startTime, long _endTime, FileCall _fileCall ) {
        filePath = _filePath;
        account = _account;
        startTime =  _startTime;
        endTime = _endTime;
        fileCall = _fileCall;
    }

    @Override
    public void run() {
        L.sys(TAG,"run--start--");
        runTaskImpl(filePath,account, startTime ,endTime, fileCall );
        L.sys(TAG,"run--exit--");
    }

    void runTaskImpl(final String filePath,final String _account, long _startTime, long _endTime, final FileCall fileCall ) {

        // Both formats use the default locale; the time format uses underscores, for example
        // 10_15_30.
        DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat messageFormat = new SimpleDateFormat("HH_mm_ss", Locale.getDefault());

        UploadManager uploadManager = new UploadManager(buildConfig());

        final File _file = new File(filePath);

        long time = System.currentTimeMillis();
        String dateStr = fileNameFormat.format(new Date(time));
        String timeStr = messageFormat.format(new Date(time));
        // The range is appended only when both times are positive, giving for example
        // 10_15_30_startTime_10_00_00_endTime_10_10_00; otherwise the upload time alone is used.
        if(_startTime>0&&_endTime>0) {
            String strStartTime = messageFormat.format(new Date(_startTime));
            String strEndTime = messageFormat.format(new Date(_endTime));
            String _copytimeStr = StringCompat.string(timeStr,"_startTime_",strStartTime,"_endTime_",strEndTime);
            timeStr = _copytimeStr;
        }
        LogTokenTask _logTokenTask = new LogTokenTask(context);
        _logTokenTask.runTask();
        // The token is read as soon as runTask returns; it may be empty, which the failure branch
        // reports as code 2.
        final String token  = _logTokenTask.getUptoken();
        // Key layout is account/yyyy-MM-dd/Android/package/appVersion/time/fileName, so uploads of
        // the same file in different seconds get different keys.
        String key = StringCompat.string(_account, "/", dateStr, "/Android/", CoreKit.getPkg(), "/", appVerson, "/", timeStr, "/", _file.getName());
        uploadManager.put(_file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    L.i("qiniu", "Upload Success");
                    if (fileCall != null) {
                        // fileUrl is an empty string, so the reported URL equals the uploaded key.
                        fileCall.ok(filePath, _account, StringCompat.string(fileUrl, key));
                    }
                } else {
                    L.i("qiniu", "Upload Fail");
                    if (fileCall != null) {
                        // 没有上传凭证为 2，其余上传失败为 1
                        if(TextUtils.isEmpty(token)){
                            fileCall.error(filePath,2);
                        }else {
                            fileCall.error(filePath,1);
                        }
                    }

                }
                L.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            }
        }, new UploadOptions(null, null, false, null, null));
    }

    /**
     * Builds the settings for one upload; runTaskImpl creates a new UploadManager from them on
     * every run.
     */
    private Configuration buildConfig() {
        Configuration mConfig = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小。 默认256K
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值。默认512K
                .connectTimeout(20)           // 链接超时。默认 10秒
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时。默认60秒
                .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        return mConfig;
    }

}
