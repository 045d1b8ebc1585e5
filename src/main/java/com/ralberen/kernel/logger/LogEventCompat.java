/*
 * Builds log event bodies and request batches for the logger, and gathers a permission snapshot as
 * JSON. buildError and buildWarn run filter first and return null when the description contains
 * either EnvApi error URL or ends in favicon.ico. When enableFilter is set, they also key each
 * level, key and description combination by MD5 in CacheTable, so a repeated event is dropped.
 * buildCount and buildLogger never filter and also carry a JSONObject payload. buildRequest
 * gathers the non-null bodies into one LogEventRequest.
 */
package com.ralberen.kernel.logger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.env.EnvApi;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.dao.CacheTable;
import org.prisavex.framework.util.StringCompat;

public class LogEventCompat {


    /**
     * When false, buildError filters by description only and buildWarn does not filter at all.
     */
    private static boolean enableFilter = false; //是否启用过滤

    /**
     * Returns true to drop an event. The key is hashed with MD5 here before the cache lookup, so
     * callers pass the raw string. A null or empty key skips the cache check.
     */
    private static boolean filter(String key, String desc) {

        int index = TextUtils.indexOf(desc, EnvApi.ERROR_TEST_URL);
        if (index > -1) {
            return true;
        }
        index = TextUtils.indexOf(desc, EnvApi.ERROR_URL);
        if (index > -1) {
            return true;
        }

        if (!TextUtils.isEmpty(desc) && desc.endsWith("favicon.ico")) {
            return true;
        }
        if (!TextUtils.isEmpty(key)) {
            key = MD5.getStringMD5(key);
            if (CacheTable.getInstance().hasKeyValue(key)) {
                return true;
            }
        }
        return false;
    }

    public static LogEventBody buildError(String key, String desc) {
        if (enableFilter) {
            // For example, "err", the key and the description are joined. filter looks up the MD5
            // of that string, and if it is unseen it is stored under the same MD5, so the next
            // identical error returns null.
            String param = StringCompat.string("err", key, desc);
            if (filter(param, desc)) return null;
            String md5key = MD5.getStringMD5(param);
            // The stored value is the plain key; filter only checks whether the MD5 key is
            // present.
            CacheTable.getInstance().writeItem(md5key, key);
        } else {
            // A null key means only the URL and favicon tests apply.
            if (filter(null, desc)) return null;
        }

        LogEventBody logEventBody = new LogEventBody();
        logEventBody.setLevel("err");
        logEventBody.setKey(key);
        // The app agent is appended to the description, and each part is followed by two spaces
        // and a newline.
        logEventBody.setDesc(
                StringCompat.string(desc, "  \n", CoreKit.buildAppAgent(), "  \n"));
        return logEventBody;
    }

    public static LogEventBody buildWarn(String key, String desc) {
        if (enableFilter) {
            String param = StringCompat.string("warn", key, desc);
            if (filter(param, desc)) return null;
            String md5key = MD5.getStringMD5(param);
            CacheTable.getInstance().writeItem(md5key, key);
        }


        LogEventBody logEventBody = new LogEventBody();
        logEventBody.setLevel("warn");
        logEventBody.setKey(key);
        // Unlike errors, warnings keep the description exactly as given.
        logEventBody.setDesc(desc);
        return logEventBody;
    }

    public static LogEventBody buildCount(String key, String desc, JSONObject object) {
        LogEventBody logEventBody = new LogEventBody();
        logEventBody.setLevel("count");
        logEventBody.setKey(key);
        logEventBody.setDesc(desc);
        logEventBody.setData(object);
        return logEventBody;
    }

    public static LogEventBody buildLogger(String key, String desc, JSONObject object) {
        LogEventBody logEventBody = new LogEventBody();
        logEventBody.setLevel("log");
        logEventBody.setKey(key);
        logEventBody.setDesc(desc);
        logEventBody.setData(object);
        return logEventBody;
    }

    /**
     * A null array returns null and null entries are skipped, so (a, null, b) gives data [a, b].
     * Calling with no arguments gives a request with an empty list.
     */
    public static LogEventRequest buildRequest(LogEventBody... object) {
        LogEventRequest logEventRequest = null;
        if (null != object) {
            logEventRequest = new LogEventRequest();
            List<LogEventBody> data = new ArrayList<>();

            for (LogEventBody logEventBody : object) {

                if (null != logEventBody) {
                    data.add(logEventBody);
                }
            }
            logEventRequest.setData(data);
        }
        return logEventRequest;
    }

    /**
     * Each field is 1 or 0, and camera, mic and storage become 3 when the permission check throws.
     * The photo field repeats the storage value.
     */
    public static JSONObject buildPermission() {
        Context context = CoreKit.getContext();
        int mic = checkPermissionImpl(Manifest.permission.RECORD_AUDIO);
        // The speaker field reports whether the speakerphone is on, not a permission.
        int speaker = ((AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE)).isSpeakerphoneOn() ? 1 : 0;
        int storage = checkPermissionImpl(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = checkPermissionImpl(Manifest.permission.CAMERA);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        int push = notificationManagerCompat.areNotificationsEnabled() ? 1 : 0;

        JSONObject permission = new JSONObject();
        permission.put("camera", camera);
        permission.put("mic", mic);
        permission.put("speaker", speaker);
        permission.put("storage", storage);
        permission.put("photo", storage);
        permission.put("push", push);
        return permission;
    }

    /**
     * Maps the self-permission check to 1 when granted, 0 when not granted and 3 on any exception.
     */
    private static int checkPermissionImpl(String permission) {
        try {
            int micPermissionStatus = ContextCompat.checkSelfPermission(CoreKit.getContext(), permission);
            return micPermissionStatus == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        } catch (Exception e) {
            return 3;
        }
    }
}
