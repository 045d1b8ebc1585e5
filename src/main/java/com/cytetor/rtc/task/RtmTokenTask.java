/*
 * Set the account before run, and for channel tokens also uid and channelname. run makes one
 * blocking request. It reports to the listener, if one is set, with the type and the result every
 * time, failure included. The server's token and app id take precedence over anything built
 * locally.
 */
package com.cytetor.rtc.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.rtc.conf.AgoraConfig;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.result.Result;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.OnTokenListener;

import retrofit2.Response;

/**
 * Fetches an Agora token from the app's server: type 100 is the RTM login token of the account,
 * type 150 the RTC token of a channel. The listener gets {token, appId}; a failed login token is
 * passed on as null, a failed channel token falls back to a locally built channel key.
 */
public class RtmTokenTask implements Runnable {
    public static final int TYPE_RTM_LOGIN = 100;
    public static final int TYPE_RTC_CHANNEL = 150;
    private final String TAG = "RtmTokenTask";
    private final int type;
    private String account;
    private String uid;
    private String channelname;
    private OnTokenListener callBack;

    public RtmTokenTask(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        L.i(TAG, "-->run type=", type);
        String[] value = null;
        try {
            if (type == TYPE_RTC_CHANNEL) {
                // The local channel key is built first, so it survives a failed or thrown request.
                // uid must parse as a long; otherwise the exception skips the request and the
                // listener gets null.
                value = new String[]{AgoraConfig.newBuildChannelKey(channelname, Long.parseLong(uid)), AgoraConfig.getAppId()};
            }
            // Any type other than 150 takes the login path.
            Response<Result<JSONObject>> response = type == TYPE_RTC_CHANNEL
                    ? Lite.api.tokenAgoraChannel(uid, channelname, account)
                    : Lite.api.tokenAgora(account);
            if (response.isSuccessful() && Result.isResultOK(response.body())) {
                JSONObject data = response.body().getData();
                if (data != null && !TextUtils.isEmpty(data.getString("token"))) {
                    String appId = data.getString("appid");
                    // A non-empty server app id is stored in AgoraConfig before it is read back,
                    // so the returned pair carries the latest id.
                    if (!TextUtils.isEmpty(appId)) {
                        AgoraConfig.setAppId(appId);
                    }
                    // Replaces any local fallback with the server token.
                    value = new String[]{data.getString("token"), AgoraConfig.getAppId()};
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        L.i(TAG, "-->token ", value != null);
        // Called even when value is null, so the listener has to handle the failed case.
        if (callBack != null) {
            callBack.callVoucher(type, value);
        }
    }

    public void setCallBack(OnTokenListener callBack) {
        this.callBack = callBack;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
}
