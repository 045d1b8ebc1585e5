/*
 * Uploads image files with the Qiniu storage SDK and keeps an upload token fresh. The constructor
 * sets the storage and token base URLs and starts a main-thread timer that calls refreshToken
 * every delayMillis. It also asks for a first token at once. uploadFile uploads with the current
 * token and reports progress, success and failure to an optional FileCall. After any failed upload
 * it requests a new token.
 */
package com.chat.kit.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cytetor.core.util.L;
import com.cytetor.core.util.Value;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norravo.file.FileCall;
import com.norravo.file.FileZoneEngine;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class QiniuImageZoneImpl extends FileZoneEngine {

    private String fileUrl;
    private String tokenUrl;
    /**
     * Bound to the main looper, so the timed refresh runs on the UI thread.
     */
    Handler mHandler;
    Configuration mConfig;
    /**
     * 定时更新 50分钟
     */
    long delayMillis  = 3000000L;

    public QiniuImageZoneImpl(Context _context){
        super(_context);
        this.fileUrl = "http://chat-image.example/";
        this.tokenUrl = "http://media-center.example";
        this.mHandler = new Handler(Looper.getMainLooper());
        // tokenRunnable is a field initializer, so it is already set before this call runs. It
        // reposts itself, so the refresh repeats for as long as the object lives.
        this.mHandler.postDelayed(tokenRunnable,delayMillis);
        this.mConfig = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)      // 启用分片上传阀值
                .connectTimeout(20)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone0)
                .build();
        // Fetches the first token now rather than waiting for the first timer tick.
        refreshToken();
    }

    Runnable tokenRunnable = new Runnable() {
        @Override
        public void run() {
            refreshToken();
            // Removes any other pending copy before reposting, so only one refresh stays queued.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(tokenRunnable,delayMillis);
        }
    };

    @Override
    public String getTokenUrl() {
        return tokenUrl;
    }

    @Override
    public void uploadFile(String filePath, String msgID, FileCall fileCall) {
        // A new manager is made for each upload, and every one shares the same configuration.
        UploadManager uploadManager = new UploadManager(mConfig);
        File _file = new File(filePath);
        // Objects are stored under "imchat/" plus a random folder and the file name, so two files
        // with the same name get different keys.
        String key = "imchat/" + UUID.randomUUID().toString() + "/" + _file.getName();
        uploadManager.put(_file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            L.i("qiniu", "Upload Success");
                            // Passes fileUrl and the stored key through Value.string to build the
                            // result address.
                            if(fileCall!=null)fileCall.ok(filePath,msgID,Value.string(fileUrl, key));
                        } else {
                            // A new token is requested on every failure. The error code is 2 when
                            // no token is held and 1 otherwise.
                            refreshToken();
                            if(fileCall!=null){
                                if(TextUtils.isEmpty(token)){
                                    fileCall.error(filePath,2);
                                }else {
                                    fileCall.error(filePath,1);
                                }
                            }
                            L.i("qiniu", "Upload Fail");
                        }
                        L.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                L.i("qiniu", key + ": " + percent);
                                if(fileCall!=null)fileCall.progress(msgID,percent);
                            }
                        }, null));
    }

    @Override
    public void refreshToken() {
        // Token fetching is delegated to ImageTokenTask, which is given this engine.
        new ImageTokenTask(this).start();
    }
}
