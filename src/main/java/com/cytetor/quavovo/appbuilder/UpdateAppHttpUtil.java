/*
 * Connects the update library's HttpManager to the app's own networking. A version check stores a
 * Retrofit checkVersion call and the library callback in fields, queues this object, and run
 * executes the call and passes the JSON text back. The download method streams a file with OkHttp
 * on a background task and posts progress, the finished file or an error to the main thread.
 */
package com.cytetor.quavovo.appbuilder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.remote.RetrofitCompat;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateAppHttpUtil implements HttpManager, Runnable {
    /**
     * Written by asyncGet or asyncPost and read by run. A second check queued before run reads
     * these fields replaces the first check's call and callback.
     */
    HttpManager.Callback callback;
    Call<JSONObject> call;

    @Override
    public void run() {
        HttpManager.Callback callback = this.callback;
        final Call<JSONObject> call = this.call;
        // With no stored call, nothing is reported. An unknown host also ends without any
        // callback, and other exceptions are only printed.
        if (call != null) {
            try {
                Response<JSONObject> response = call.execute();
                if (response.isSuccessful()) {
                    JSONObject body = response.body();
                    if (body != null) {
                        int code = body.getIntValue("code");
                        // A body code of 200 passes the JSON through untouched.
                        if (code == 200) {
                            callback.onResponse(body.toJSONString());
                        } else {
                            // Any other code still reaches the callback, but without its data
                            // field: {"code":500,"data":{...}} becomes {"code":500}.
                            body.remove("data");
                            callback.onResponse(body.toJSONString());
                        }
                    }
                } else {
                    // A failed HTTP status reports an empty object, {}, so the library still gets
                    // a response.
                    JSONObject jsonObject = new JSONObject();
                    if (callback != null) {
                        callback.onResponse(jsonObject.toJSONString());
                    }
                }
            } catch (UnknownHostException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next run does not reuse a finished call or callback.
        this.call = null;
        this.callback = null;
        System.gc();
    }


    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callback) {
        // The flag is "0" in debug builds and "1" otherwise; it goes out as the first checkVersion
        // argument.
        String appFlag = CoreKit.isDebug() ? "0" : "1";
        Call<JSONObject> call = Lite.api.checkVersion(appFlag, AccountCompat.getAccountUid(), AccountCompat.getAccount());
        this.callback = callback;
        this.call = call;
        // Queues this instance itself, and run picks up the call and callback just stored.
        Lite.task.queueTask(UpdateAppHttpUtil.this);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callback) {
        String appFlag = CoreKit.isDebug() ? "0" : "1";
        Call<JSONObject> call = Lite.api.checkVersion(appFlag, AccountCompat.getAccountUid(), AccountCompat.getAccount());
        this.callback = callback;
        this.call = call;
        Lite.task.queueTask(UpdateAppHttpUtil.this);
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        final OkHttpClient okHttpClient = RetrofitCompat.buildOKHttpClient();
        final Request request = new Request.Builder().url(url).build();
        // onBefore fires on the calling thread before any network work starts.
        if (callback != null) {
            callback.onBefore();
        }

        // Bound to the main looper, so progress, result and error callbacks all run on the main
        // thread.
        final Handler mHandler = new Handler(RalbeRenApplicon.getInstance().getMainLooper());
        Lite.task.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            okhttp3.Response response = okHttpClient.newCall(request).execute();
                            // A non-success status closes the response and becomes an IOException,
                            // which sends control to the error path below.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("HTTP " + response.code());
                            }
                            byte[] buf = new byte[2048];
                            int len = 0;
                            FileOutputStream fos = null;
                            // 储存下载文件的目录

                            String savePath = isExistDir(path, fileName);
                            InputStream is = response.body().byteStream();
                            final long total = response.body().contentLength();
                            final File file = new File(savePath, fileName);
                            // Errors here are ignored; the FileOutputStream below creates or
                            // truncates the file, and fails there if it cannot.
                            try {
                                file.createNewFile();
                            } catch (Exception ignored) {
                            }
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            // Starting at -1 ensures the first chunk always posts a progress
                            // update.
                            long progress = -1;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // Progress is posted only when the whole percent changes. With a
                                // total of 10000, the first 2048 bytes give a rate of 0.2048 (20
                                // percent) and the next read gives 40 percent.
                                float rate = (sum + 0f) / total;
                                long progress1 = (long) (rate * 100);
                                if (progress1 != progress) {
                                    progress = progress1;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onProgress(rate, total);
                                            }
                                        }
                                    });
                                }
                            }
                            fos.flush();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResponse(file);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, including a bad status, reports onError on the main
                            // thread and then opens a web page built from this app's package name.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError("更新失败!");
                                    }
                                }
                            });
                            Context context = CoreKit.getContext();
                            Uri uri = Uri.parse(StringCompat.string(new String[]{"http://www.appchina.com/app/", CoreKit.getPkg()}));
                            Intent testIntent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK is needed because an application context, not an activity,
                            // starts this activity.
                            testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(testIntent);
                        }
                    }
                });
    }

    /**
     * Tries to create path as directories. When mkdirs returns false, for example because the
     * directory already exists, it attempts createNewFile on the same path and prints any
     * exception. Either way it returns the absolute form of path.
     */
    static final String isExistDir(String path, String fileName) {
        File file = new File(path);
        if (!file.mkdirs()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * @return 从下载连接中解析出文件名
     */
    static String getNameFromUrl(String url) {
        // Returns the text after the last slash, so "a/b/app.apk" gives "app.apk". With no slash,
        // lastIndexOf is -1, so the whole url comes back.
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
