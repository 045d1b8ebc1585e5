/*
 * Reports and changes permission-related settings for the web page. querySetting answers one JSON
 * object with 1/0 flags for camera, microphone, photo storage, notifications and a per-account
 * upload switch. openSetting either opens a system settings screen or writes that upload switch.
 * Both sides use the same cache key, built from the account's mobile number plus a fixed suffix,
 * so a value saved by openSetting shows up in the next querySetting.
 */
package drl.arch.hybrid.api;

import android.Manifest;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.SettingsCompat;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.util.SystemUtil;

public class SettingsApi implements JsPlugin {

    public static String RegisterName = "setting";

    public static void querySetting(HybridInterface iWebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"querySetting->", params});
        JSONObject jsonObject = new JSONObject();
        if (SystemUtil.hasCameraPermission()) {
            jsonObject.put("camera", 1);
        } else {
            jsonObject.put("camera", 0);
        }
        if (SystemUtil.hasAudioPermission()) {
            jsonObject.put("mic", 1);
        } else {
            jsonObject.put("mic", 0);
        }
        if (SystemUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            jsonObject.put("photo", 1);
        } else {
            jsonObject.put("photo", 0);
        }

        String sessionId = AccountCompat.getMobile();
        // The switch defaults to 1 when nothing is stored for this account, so putUserInfo reads
        // as on until the page turns it off.
        int putSwitch = Lite.kvCache.readToInt(sessionId + "__SETINGS_LOGS", 1);
        if (putSwitch == 1) {
            jsonObject.put("putUserInfo", 1);
        } else {
            jsonObject.put("putUserInfo", 0);
        }

        // Uses the app-wide notification state reported by NotificationManagerCompat rather than
        // any single channel.
        NotificationManagerCompat manager = NotificationManagerCompat.from(CoreKit.getContext());
        boolean areNotificationsEnabled = manager.areNotificationsEnabled();
        if (areNotificationsEnabled) {
            jsonObject.put("notification", 1);
        } else {
            jsonObject.put("notification", 0);
        }

        JSCallback.call(jsCallback, 200, null, jsonObject);
    }

    public static void openSetting(HybridInterface iWebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"openSetting->", params});
        JSONObject joParams = JSON.parseObject(params);
        // Without both settingName and settingValue, or with an unknown name, nothing changes, yet
        // the reply is still 200. camera, mic and photo all open the same app detail settings
        // page, while notification opens the screen chosen by SettingsCompat.openSettings.
        if (joParams.containsKey("settingName") && joParams.containsKey("settingValue")) {
            String settingName = joParams.getString("settingName");
            String settingValue = joParams.getString("settingValue");

            if (TextUtils.equals(settingName, "camera")) {
                SettingsCompat.startDetailSetting(iWebview.getActivity());
            } else if (TextUtils.equals(settingName, "mic")) {
                SettingsCompat.startDetailSetting(iWebview.getActivity());
            } else if (TextUtils.equals(settingName, "photo")) {
                SettingsCompat.startDetailSetting(iWebview.getActivity());
            } else if (TextUtils.equals(settingName, "notification")) {
                SettingsCompat.openSettings(CoreKit.getContext());
            } else if (TextUtils.equals(settingName, "putUserInfo")) {
                String sessionId = AccountCompat.getMobile();
                // Stores settingValue as given, for example "0", which querySetting later reads
                // back as an int under the same key.
                Lite.kvCache.save(sessionId + "__SETINGS_LOGS", settingValue);
            }
        }
        JSCallback.call(jsCallback, 200, null);
    }
}
