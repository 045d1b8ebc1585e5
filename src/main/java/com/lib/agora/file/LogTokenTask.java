/*
 * Fetches an upload token from the server with a blocking form POST signed by an MD5 of user,
 * current time and key, and keeps it in a field that getUptoken returns. runTask makes the first
 * request. When the server answers with a non-200 code or an empty body, runTask calls
 * timeServicePost, which signs again with the time from the response's Date header and tries once
 * more. Because call.execute blocks, runTask has to run off the main thread. getUptoken returns
 * null until one of the two requests stores a token, and failures are only reported through
 * MobclickAgent or printed.
 */
package com.lib.agora.file;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;
import org.prisavex.framework.util.StringCompat;
import com.ralberen.common.util.string.MD5;
import com.ralberen.okface.RetrofitCompat;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class LogTokenTask {


    private Context mContext;
    String TAG = "LogTokenTask";
    /**
     * Set only when a response carries a non-empty uptoken, so an empty or missing value leaves
     * any earlier token in place.
     */
    private String uptoken;

    public LogTokenTask(Context context) {
        this.mContext = context;
    }

    public void runTask() {
        String locKey = "YOUR_LOG_TOKEN_KEY";
        String locUser = "android_users_im_upload_image";
        // The time goes out as plain text next to the hash so the server can recompute the same
        // signature; the retry in timeServicePost signs with the server's clock instead of this
        // one.
        String locTime = String.valueOf(System.currentTimeMillis());
        String locMd5 = StringCompat.string(locUser, locTime, locKey);
        // The key itself is never posted; only this hash of user, time and key travels in the
        // "key" field.
        locMd5 = MD5.getStringMD5(locMd5);
        Context context = this.mContext;
        LogZoneTokenApi api = RetrofitCompat.buildFaceApi(context, LogZoneTokenApi.class);
        Call<JSONObject> call = api.zoneToken(locUser, locTime, locMd5);
        try {

            // Blocks until the response arrives; an IOException ends in the catch below and leaves
            // uptoken unchanged.
            Response<JSONObject> response = call.execute();
            if (response.isSuccessful()) {
                JSONObject result = response.body();
                if (result != null) {
                    Integer code = result.getInteger("code");
                    // Only code 200 counts as success; any other code triggers one retry and is
                    // also reported with the full body.
                    if (code == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data != null) {
                            String uptoken = data.getString("uptoken");
                            if (!TextUtils.isEmpty(uptoken)) {
                                this.uptoken = uptoken;

                            }
                        }
                        // Logged whenever the code is 200, even when data or uptoken was missing
                        // and nothing was stored.
                        L.i(TAG, "token =1");
                    } else {
                        // The retry runs before the report, so the server-time request is made
                        // first.
                        timeServicePost(context, locKey, locUser, response);
                        MobclickAgent.reportError(context, result.toJSONString());
                    }
                } else {
                    timeServicePost(context, locKey, locUser, response);
                    if (result != null) {
                        MobclickAgent.reportError(context, result.toJSONString());
                    } else {
                        MobclickAgent.reportError(context, "result=NULL");
                    }
                }

            } else {
                // HTTP-level failure: there is no retry on this branch, only the error body is
                // reported.
                L.i(TAG, "token =0");
                if (response != null) {
                    MobclickAgent.reportError(context, response.errorBody().string());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Retries the token request signed with the server's time from the "Date" header.
    private void timeServicePost(Context context, String locKey, String locUser, Response<JSONObject> response) {
        try {
            // Parses the response's Date header; if the header is absent getDate returns null and
            // no retry is made.
            Date date = response.headers().getDate("Date");
            if (date != null) {
                // The server's epoch milliseconds replace the local time in both the signature and
                // the "time" field.
                String currentTimeMillis = String.valueOf(date.getTime());
                String locMd5 = StringCompat.string(locUser, currentTimeMillis, locKey );
                locMd5 = MD5.getStringMD5(locMd5);
                LogZoneTokenApi api2 = RetrofitCompat.buildFaceApi(context, LogZoneTokenApi.class);
                Call<JSONObject> call2 = api2.zoneToken(locUser, currentTimeMillis, locMd5);
                Response<JSONObject> response2 = call2.execute();
                if (response2.isSuccessful()) {
                    JSONObject result2 = response2.body();
                    Integer code2 = result2.getInteger("code");
                    if (code2 == 200) {
                        JSONObject data = result2.getJSONObject("data");
                        if (data != null) {
                            String uptoken = data.getString("uptoken");
                            if (!TextUtils.isEmpty(uptoken)) {
                                this.uptoken = uptoken;
                            }
                            L.i(TAG, "token =2");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the second call, including from reading its body, is only
            // printed, and runTask's error reporting is not repeated for it.
            e.printStackTrace();
        }
    }

    /**
     * Returns null until a request has stored a token, so read it only after runTask has returned.
     */
    public String getUptoken() {
        return uptoken;
    }

}
