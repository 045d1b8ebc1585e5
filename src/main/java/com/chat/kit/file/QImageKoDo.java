/*
 * Uploads files to Qiniu storage and keeps the upload token it needs fresh. The constructor builds
 * the upload configuration and starts a background token fetch through ImageTokenTask, whose
 * setToken call stamps updateTime. uploadFile stores each file under a random key. When Lite.task
 * exists, it renews a token older than 50 minutes on the queued task and then uploads
 * synchronously; otherwise it uploads asynchronously with whatever token is held. Both paths
 * report progress, success with the public URL, or an error code to the listener, and a failed
 * upload starts a new token fetch.
 */
package com.chat.kit.file;

import android.content.Context;
import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;
import org.prisavex.framework.Lite;
import org.prisavex.framework.cloud.CloudStorage;
import org.prisavex.framework.cloud.OnCloudUploadListener;
import org.prisavex.framework.util.StringCompat;

public class QImageKoDo extends CloudStorage {

    /**
     * Holds the time of the last setToken in milliseconds. Starting at 0 makes isRefreshToken true
     * until a first token arrives.
     */
    private long updateTime = 0;
    /**
     * 1000*60*50 is 3,000,000 ms, which is 50 minutes, so a token set 51 minutes ago counts as
     * stale.
     */
    private long intervalTime = 1000 * 60 * 50;
    /**
     * This prefix is joined with the object key to form the URL passed to OnCloudSuccess.
     */
    private String fileUrl = "http://images.example/";
    private Configuration mConfig = null;

    public QImageKoDo(Context ctx) {
        super(ctx);
        mConfig = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .connectTimeout(20)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();

        refreshToken();
    }

    /**
     * 释放内存
     */
    @Override
    public void dispose(){
        mConfig = null;
    }

    @Override
    public void setToken(String token) {
        // Every token stored, including tokens from ImageTokenTask, resets the age that
        // isRefreshToken checks.
        super.setToken(token);
        updateTime = System.currentTimeMillis();
    }

    private final boolean isRefreshToken(){
        return (System.currentTimeMillis()-updateTime)>intervalTime;
    }

    @Override
    public String getTokenUrl() {
        // EnvMode chooses between the test and production media URLs.
        return EnvMode.envUri(EnvApi.URL_MEDIA_TEST,EnvApi.URL_MEDIA);
    }

    @Override
    public void uploadFile(final String filePath, final String msgID, final OnCloudUploadListener fileCall) {
        // A new UploadManager is built for each upload from the shared configuration.
        final UploadManager uploadManager = new UploadManager(mConfig);

        final File localFile = new File(filePath);
        final String key = StringCompat.string("imchat/",UUID.randomUUID().toString(),"/",localFile.getName());
        if(Lite.task!=null){
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    // A stale token is renewed on this thread first, so the upload uses the new one.
                    if(isRefreshToken()){
                        new ImageTokenTask(QImageKoDo.this).run();
                    }
                    uploadFileImplSync(filePath,msgID,fileCall,uploadManager, localFile, key);
                }
            });
        }else {
            // Without Lite.task the upload starts at once with the current token and skips the
            // staleness check.
            uploadFileImplAsyn(filePath,msgID,fileCall,uploadManager, localFile, key);
        }
    }

    private void uploadFileImplSync(final String filePath, final String msgID, final OnCloudUploadListener fileCall, final UploadManager uploadManager, File localFile, final String key) {
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("qiniu",key + ": " + percent);
                        if(fileCall!=null){
                            fileCall.OnCloudProgress(msgID, percent);
                        }
                    }
                }, null);
        // syncPut blocks the queued task until Qiniu answers. It reads the inherited token at this
        // moment, which is after any renewal above.
        ResponseInfo info = uploadManager.syncPut(filePath, key, token, uploadOptions);
        if (info.isOK()) {
            L.i("qiniu","Upload Success");
            if (fileCall!=null) {
                String url = StringCompat.string(fileUrl,key);
                fileCall.OnCloudSuccess(filePath,msgID, url);
            }
        } else {
            // refreshToken only starts a background fetch, so the check below still sees the old
            // token: error code 2 when no token is held, 1 otherwise.
            refreshToken();
            if (fileCall!=null) {
                if(TextUtils.isEmpty(token)){
                    fileCall.OnCloudError(filePath,2);
                }else {
                    fileCall.OnCloudError(filePath,1);
                }
            }
            L.i("qiniu","Upload Fail");
        }
    }

    private void uploadFileImplAsyn(final String filePath, final String msgID, final OnCloudUploadListener fileCall, UploadManager uploadManager, File localFile, final String key) {
        // put returns at once. The completion handler maps a failure to error 2 without a token
        // and 1 with one, as the sync path does, and logs the full response in debug builds.
        uploadManager.put(localFile, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            L.i("qiniu","Upload Success");
                            if (fileCall!=null) {
                                String url = StringCompat.string(fileUrl, key);
                                fileCall.OnCloudSuccess(filePath, msgID, url);
                            }
                        } else {
                            refreshToken();
                            if (fileCall!=null) {
                                if(TextUtils.isEmpty(token)){
                                    fileCall.OnCloudError(filePath,2);
                                }else {
                                    fileCall.OnCloudError(filePath,1);
                                }
                            }
                            L.i("qiniu","Upload Fail");
                        }
                        if (CoreKit.isDebug()) {
                            L.i("qiniu",key + ",\r\n " + info + ",\r\n " + response);
                        }
                    }
                },new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("qiniu",key + ": " + percent);
                        if(fileCall!=null){
                            fileCall.OnCloudProgress(msgID, percent);
                        }
                    }
                }, null));
    }

    @Override
    public void refreshToken() {
        // Runs ImageTokenTask on its own thread, so this method returns before the token is
        // replaced.
        new ImageTokenTask(this).start();
    }

}
