// Stand-in for Aliyun mobile push's PushServiceFactory: a plain local push service (no push server, no channel).
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static LocalPushService sService;

    public static synchronized void init(Context context) {
        if (sService == null) {
            sService = new LocalPushService(context.getApplicationContext());
        }
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }

    /**
     * Keeps the device id in the app's preferences; the id is made on the first register.
     */
    static class LocalPushService implements CloudPushService {
        private final Context context;
        private final SharedPreferences prefs;
        private String account;
        private boolean channelOn = true;

        LocalPushService(Context context) {
            this.context = context;
            this.prefs = context.getSharedPreferences("aliyun_push_local", Context.MODE_PRIVATE);
        }

        /**
         * This stub makes the device id locally as a random UUID, keeps it in preferences and
         * reports success at once; the Aliyun SDK registers the device with its push servers.
         */
        @Override
        public void register(Context context, CommonCallback callback) {
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            if (callback != null) callback.onSuccess(id);
        }

        @Override
        public String getDeviceId() {
            return prefs.getString("deviceId", null);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (getDeviceId() == null || TextUtils.isEmpty(account)) {
                if (callback != null) callback.onFailed("10001", getDeviceId() == null ? "not registered" : "empty account");
                return;
            }
            this.account = account;
            if (callback != null) callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (account == null) {
                if (callback != null) callback.onFailed("10002", "no account bound");
                return;
            }
            account = null;
            if (callback != null) callback.onSuccess("");
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            channelOn = true;
            if (callback != null) callback.onSuccess("on");
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            channelOn = false;
            if (callback != null) callback.onSuccess("off");
        }

        @Override
        public void clearNotifications() {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancelAll();
        }

        /**
         * Ignored in this stub; the Aliyun SDK sends pushed messages to the service given here.
         */
        @Override
        public void setPushIntentService(Class<?> service) {
        }
    }
}
