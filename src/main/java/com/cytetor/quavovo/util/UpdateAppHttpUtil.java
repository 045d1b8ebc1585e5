/*
 * Supplies the update library's HttpManager. Both version-check methods run a Retrofit
 * checkVersion call for a fixed package string on Lite.task and hand the result back as fastjson
 * text. download streams a file with OkHttp and reports progress, completion or failure to the
 * main thread through a Handler. Lite.install must already have set Lite.task, since every method
 * posts work to it. VersionCompat plugs an instance into its update builder and parses the text
 * this class produces.
 */
package com.cytetor.quavovo.util;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.ralberen.Lite;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.VersionData;
import com.ralberen.remote.api.VersionApi;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;

/**
 * UpdateAppUtils 使用 OkHttp 请求的工具类
 */
public class UpdateAppHttpUtil implements HttpManager {
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
       // The Call is created here but executed synchronously inside the runnable posted to
       // Lite.task, so the request runs wherever that task runner runs it, not on the calling
       // thread.
       final Call<Result<VersionData>> _call=  RetrofitCompat.buildApkApi(RalbeRenApplicon.getInstance(),VersionApi.class).checkVersion("com.cytetor.quavovo");
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try{
                    retrofit2.Response<Result<VersionData>> response=_call.execute();
                    // callBack is reached only when the response is successful and has a non-null
                    // body. An HTTP error, a null body or an exception from execute ends after
                    // printing the stack trace, with no callback at all.
                    if(response.isSuccessful()){
                        Result<VersionData> _result=response.body();
                        if(_result!=null){
                            // The parsed Result is serialised back into a JSON string because the
                            // callback takes text; VersionCompat parses such text back as
                            // Result<VersionData>.
                            String _string= JSON.toJSONString(_result);
                            if(callBack!=null){
                                callBack.onResponse(_string);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
      // Sends exactly the same request as asyncGet, with the same success and failure handling, so
      // a change to one has to be made to the other as well.
      final Call<Result<VersionData>> _call=RetrofitCompat.buildApkApi(RalbeRenApplicon.getInstance(),VersionApi.class).checkVersion("com.cytetor.quavovo");
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try{
                    retrofit2.Response<Result<VersionData>> response=_call.execute();
                    if(response.isSuccessful()){
                        Result<VersionData> _result=response.body();
                        if(_result!=null){
                            String _string= JSON.toJSONString(_result);
                            if(callBack!=null){
                                callBack.onResponse(_string);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callback) {
        final OkHttpClient okHttpClient=new OkHttpClient();
        final Request request=new Request.Builder().url(url).build();
        // onBefore runs synchronously on the calling thread before any network work is queued;
        // every later callback arrives via mHandler.
        if(callback!=null){
            callback.onBefore();
        }
        // The Handler is bound to the application's main looper, so onProgress, onResponse and
        // onError always run on the main thread even though the transfer itself runs inside
        // Lite.task.
        final Handler mHandler=new Handler(RalbeRenApplicon.getInstance().getMainLooper());
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try{
                    okhttp3.Response response=okHttpClient.newCall(request).execute();
                    // A status outside the successful range closes the response and becomes an
                    // IOException. The catch below then reports it through onError in the same way
                    // as a network failure.
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("HTTP "+response.code());
                    }
                    byte[] buf=new byte[2048];
                    // isExistDir makes sure the target directory exists and returns its absolute
                    // path; the file is then placed at that directory plus fileName.
                    String _newPath=isExistDir(path,fileName);
                    InputStream is=response.body().byteStream();
                    long total=response.body().contentLength();
                    File file=new File(_newPath,fileName);
                    try{
                        // A failure here is swallowed. The FileOutputStream below creates or
                        // truncates the file anyway, and if it cannot, it throws into onError.
                        file.createNewFile();
                    }catch (Exception e){

                    }
                    FileOutputStream fos=new FileOutputStream(file);
                    long sum=0;
                    long _curProgress=-1;
                    for (;;){
                        int len = is.read(buf);
                        if(len==-1){
                            break;
                        }
                        fos.write(buf,0,len);
                        sum+=len;
                        // This is the fraction done, from 0 to 1, measured against Content-Length.
                        // For example, 512 bytes out of 2048 gives 0.25, which becomes step 25
                        // below.
                        float progress= (sum* 1.0f / total);
                        long _item_progress= (long) (progress*100);
                        // Progress is posted only when the whole percentage changes, so a large
                        // file yields about a hundred UI posts instead of one per 2048-byte read.
                        // _curProgress starts at -1, so the first chunk always reports.
                        if(_item_progress!=_curProgress){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress,total);
                                }
                            });
                            _curProgress=_item_progress;
                        }
                    }
                    fos.flush();
                    // onResponse is posted only after the loop reaches end of stream and the data
                    // is flushed, so the file is complete when the callback receives it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file);
                        }
                    });
                }catch (final Exception e){
                    e.printStackTrace();
                    // Any failure, including the status IOException above, reaches the caller on
                    // the main thread as the text from StringCompat.exceptionString.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(StringCompat.exceptionString(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls mkdirs on path. When mkdirs returns false, because the directory already exists or
     * could not be made, createNewFile is tried and any error is only printed. Returns the
     * absolute form of path.
     */
    static final String isExistDir(String path, String saveDir) {
        // 下载位置
        File downloadFile = new File(path);
        if (!downloadFile.mkdirs()) {
            try {
                downloadFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Takes everything after the last slash. For example, "a/b/app.apk" gives "app.apk". A string
     * with no slash comes back whole because lastIndexOf gives -1, and a trailing slash yields an
     * empty string.
     */
    static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
