/*
 * Makes one blocking request to the server. It keeps the token only when the HTTP call succeeds,
 * the body code is 200, and data holds a non-empty uptoken.
 */
package com.cytetor.rtc.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;

import retrofit2.Response;

/**
 * Fetches the upload token of the log file bucket from the app's server.
 */
public class LogTokenTask {
    private final String TAG = "LogTokenTask";
    /**
     * Never cleared, so a later failed runTask on the same instance keeps the earlier token.
     */
    private String uptoken;

    public void runTask() {
        try {
            Response<JSONObject> response = Lite.api.tokenQiniuLogFileBucket(System.currentTimeMillis());
            JSONObject result = response.isSuccessful() ? response.body() : null;
            if (result != null && result.getIntValue("code") == 200) {
                JSONObject data = result.getJSONObject("data");
                if (data != null && !TextUtils.isEmpty(data.getString("uptoken"))) {
                    uptoken = data.getString("uptoken");
                }
            }
            L.i(TAG, "token=", uptoken != null);
        } catch (Exception e) {
            // Any failure, including a network error, leaves uptoken as it was, null on a fresh
            // instance, which callers check.
            L.e(TAG, e);
        }
    }

    public String getUptoken() {
        return uptoken;
    }
}
