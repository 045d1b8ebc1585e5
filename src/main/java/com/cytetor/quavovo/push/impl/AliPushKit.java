/*
 * Adapts the framework Push contract to CloudPushService. Every operation is gated by the enable
 * flag, and the service is set up through PushServiceFactory before it registers. At start-up,
 * registration happens only when kvCache holds the agreement value; otherwise it waits for
 * agreeToPrivacyPolicy. Account binding is asynchronous, and the bound state is taken from its
 * callbacks.
 */
package com.cytetor.quavovo.push.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;

/**
 * Push over Aliyun's CloudPushService (the instance form of push.PushKit). The channel registers
 * only after the user agreed to the privacy policy.
 */
public class AliPushKit extends Push {

    /**
     * Defaults to true. setEnable(false) only blocks later calls; it undoes nothing that is
     * already registered or bound.
     */
    private boolean enable = true;
    /**
     * Set only by the bind and unbind callbacks.
     */
    private boolean mbindAccount = false;

    @Override
    public void initCloudChannel(Context context) {
        if (!enable) {
            return;
        }
        PushServiceFactory.init(context);
        // If kvCache is null or holds no agreement value, nothing is registered here, and
        // registering is left to agreeToPrivacyPolicy.
        if (Lite.kvCache != null && !TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE))) {
            register(context);
        }
    }

    @Override
    public void agreeToPrivacyPolicy(Context context) {
        if (!enable) {
            return;
        }
        // Calls init itself, so registration works whether or not initCloudChannel ran first.
        PushServiceFactory.init(context);
        register(context);
    }

    private void register(Context context) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Neither outcome changes any state here, and a failure is not retried.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                L.i(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.i(TAG, "init cloudchannel failed -- errorcode:", errorCode, " -- errorMessage:", errorMessage);
            }
        });
    }

    @Override
    public void turnOpenPushChannel() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The service is fetched before the enable check but is used only when push is enabled and
        // the service is not null. The null callback leaves the result unobserved.
        if (enable && pushService != null) {
            pushService.turnOnPushChannel(null);
        }
    }

    @Override
    public void turnClosePushChannel() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (enable && pushService != null) {
            pushService.turnOffPushChannel(null);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String getDeviceId() {
        // Falls back to an empty id when the service or its id is missing, so callers never get
        // null.
        String deviceId = "";
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null && pushService.getDeviceId() != null) {
            deviceId = pushService.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public boolean isBindAccount() {
        // Stays false right after bindAccount until the callback arrives, because binding
        // completes asynchronously.
        return mbindAccount;
    }

    @Override
    public void bindAccount(String account) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (enable && pushService != null) {
            pushService.bindAccount(account, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    mbindAccount = true;
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    mbindAccount = false;
                }
            });
        }
    }

    @Override
    public void unbindAccount() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (enable && pushService != null) {
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    mbindAccount = false;
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    // A failed unbind also clears the flag, so false does not prove that the
                    // unbind succeeded.
                    mbindAccount = false;
                }
            });
        }
    }

    @Override
    public void onMessage(String title, String messsage) {
        L.i(TAG, "onMessage title=", title, ",message=", messsage);
    }

    @Override
    public void clearNotifications() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (enable && pushService != null) {
            pushService.clearNotifications();
        }
    }
}
