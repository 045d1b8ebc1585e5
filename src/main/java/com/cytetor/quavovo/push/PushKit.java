/*
 * Wraps the Aliyun CloudPushService in static helpers that start the push channel, read the device
 * id, bind or unbind an account and clear notifications. initCloudChannel should run first with
 * the application context, because it calls PushServiceFactory.init before the service is fetched.
 * The enable flag gates every helper except getDeviceId and isBindAccount, and mbindAccount
 * follows the outcome of the latest bind or unbind callback.
 */
package com.cytetor.quavovo.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class PushKit {

    public static String TAG = "PushKit";


    /**
     * Never reassigned in this class, so none of the early returns below is taken as written.
     */
    private static boolean enable = true;
    /**
     * Set only from SDK callbacks, so it reads false until a bind reports success.
     */
    private static boolean mbindAccount = false;
    /**
     * 获取云推送设备id
     * @return 设备id, 推送服务不可用时为空串
     */
    public final static String getDeviceId() {
        // Returned unchanged when no push service is available.
        String deviceId = "";
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null) {
            deviceId = pushService.getDeviceId();
        }
        return deviceId;
    }
    /**
     * 是否已绑定账号
     * @return
     */
    public final static boolean isBindAccount() {
        return mbindAccount;
    }
    /**
     * 绑定账号
     */
    public final static void bindAccount(String account) {
        if (!enable) {
            return;
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null) {
            pushService.bindAccount(account, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    mbindAccount = true;
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    // A failed bind leaves the account reported as unbound.
                    mbindAccount = false;
                }
            });
        }
    }
    /**
     * 解绑账号
     */
    public final static void unbindAccount() {
        if (!enable) {
            return;
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null) {
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    mbindAccount = false;
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    // Both outcomes mark the account as unbound, so the flag is false once either
                    // unbind callback arrives.
                    mbindAccount = false;
                }
            });
        }
    }

    /**
     * 清空通知栏
     */
    public static void clearNotifications() {
        if (!enable) {
            return;
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null) {
            pushService.clearNotifications();
        }
    }


    /**
     * 初始化云推送通道
     */
    public static void initCloudChannel(final Context applicationContext) {
        if (!enable) {
            return;
        }
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // 注册Push服务，注册结果通过回调返回
        pushService.setPushIntentService(MyMessageIntentService.class);
        // The registration outcome is only logged; nothing here records it.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
