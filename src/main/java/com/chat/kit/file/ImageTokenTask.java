/*
 * Fetches an upload token for a CloudStorage engine from the engine's own token URL and hands it
 * back through setToken. The request carries a timestamp. If the server answers with a code other
 * than 200, the task retries once using the time from the response's Date header. It can be
 * started as a thread, or it can be called through run() on the current thread, as QImageKoDo does
 * before a stale upload.
 */
package com.chat.kit.file;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;

import java.util.Date;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cloud.CloudStorage;

import retrofit2.Response;

class ImageTokenTask extends Thread {

    String TAG = "";
    /**
     * This engine supplies the token URL and receives the token. It is the caller's own instance,
     * so setToken here changes the caller's state.
     */
    CloudStorage fileZoneEngine;

    public ImageTokenTask(CloudStorage engine) {
        fileZoneEngine = engine;
    }

    @Override
    public void run() {
        String tokenUrl = fileZoneEngine.getTokenUrl();
        long ts = System.currentTimeMillis();
        try {
            Response<JSONObject> response = Lite.api.tokenQiniuImPictureBucket(tokenUrl, ts);
            if(response.isSuccessful()) {
                JSONObject obj = response.body();
                Integer code = obj.getInteger("code");
                // Only code 200 with a non-empty uptoken replaces the token. An empty token keeps
                // the previous one, although the success line is still logged.
                if (code == 200) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        String token = data.getString("uptoken");
                        if (!TextUtils.isEmpty(token)) {
                            fileZoneEngine.setToken(token);
                        }
                        L.i(TAG,"token =1");
                    }

                } else {
                    // 本地时间可能不准，改用服务器返回的时间重试
                    timeServicePost(tokenUrl,response);
                }
            }else {
                // An HTTP failure ends the task without the Date-header retry. Exceptions are only
                // printed, and the engine's token stays unchanged.
                L.i(TAG,"token =0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void timeServicePost(String tokenUrl, Response<JSONObject> response) {
        try {
            // A missing Date header skips the retry. The second answer is handled like the first
            // but is not retried again.
            Date date = response.headers().getDate("Date");
            if(date != null) {
                long ts = date.getTime();
                Response<JSONObject> response2 = Lite.api.tokenQiniuImPictureBucket(tokenUrl, ts);
                if(response2.isSuccessful()) {
                    JSONObject obj = response2.body();
                    Integer code = obj.getInteger("code");
                    if (code == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data != null) {
                            String token = data.getString("uptoken");
                            if (!TextUtils.isEmpty(token)) {
                                fileZoneEngine.setToken(token);
                            }
                            L.i(TAG, "token =2");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
