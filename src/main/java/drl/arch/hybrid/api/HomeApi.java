/*
 * Handles web page commands under the name "home" for switching the native tab bar and for closing
 * web pages back to the home screen. setTabSelect parses index, callBack and callData inside a
 * UI-thread task and passes them to TabBarKit. killAllSecondWebView finishes the current activity
 * with a result intent carrying the ACTION_BACK_HOME extra. The receiving side can then detect
 * that extra with isActionBackHome.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.core.tabbar.TabBarKit;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;

/**
 * The type Home api.
 */
public class HomeApi implements JsPlugin {

    /**
     * The constant RegisterName.
     */
    public static String RegisterName = "home";
    /**
     * The constant ACTION_BACK_HOME.
     */
    public static final String ACTION_BACK_HOME = "ACTION_BACK_HOME";

    /**
     * Sets tab select.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void setTabSelect(final HybridInterface hybrid, final String param, final JSCallback callback) {
        L.i(RegisterName, new String[]{"setTabSelect->", param});
        // The whole handler runs as a UI-thread task, so the callback fires after setTabSelect has
        // returned.
        Lite.task.ui(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(param)) {
                    JSONObject jsonObject = null;
                    try {
                        // Malformed JSON is caught and answered with code 0, echoing the original
                        // parameter.
                        jsonObject = JSON.parseObject(param);
                    } catch (RuntimeException e) {
                        jsonObject = null;
                    }
                    if (jsonObject == null) {
                        JSCallback.call(callback, 0, "param=" + param);
                        return;
                    }
                    // getIntValue yields 0 when "index" is absent, so a missing index selects tab
                    // 0.
                    int index = jsonObject.getIntValue("index");
                    String callBack = null;
                    JSONObject callData = null;
                    if (jsonObject.containsKey("callBack")) {
                        callBack = jsonObject.getString("callBack");
                    }
                    if (jsonObject.containsKey("callData")) {
                        callData = jsonObject.getJSONObject("callData");
                    }
                    if (index == 1) {
                        HomeCompat.setTodoChange(true);
                    }
                    TabBarKit.setTabSelect(index, callBack, callData);
                    JSCallback.call(callback, 200, null);
                } else {
                    JSCallback.call(callback, 0, "param=" + "null");
                }
            }
        });
    }

    /**
     * Is action back home boolean.
     *
     * @param data the data
     * @return the boolean
     */
    public static boolean isActionBackHome(Intent data) {
        // Only the presence of the extra matters; its timestamp value is never read, and a null
        // intent gives false.
        if (data != null && data.hasExtra(ACTION_BACK_HOME)) {
            return true;
        }
        return false;
    }

    /**
     * Build back home intent.
     *
     * @return the intent
     */
    public static Intent buildBackHome() {
        Intent intent = new Intent();
        // The current time serves as the value; isActionBackHome checks only that the key exists.
        intent.putExtra(ACTION_BACK_HOME, System.currentTimeMillis());
        return intent;
    }

    /**
     * Kill all second web view.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void killAllSecondWebView(final HybridInterface hybrid, final String param, final JSCallback callback) {
        L.i(RegisterName, new String[]{"killAllSecondWebView->", param});
        String userAgent = CoreKit.getUserAgent();
        // With an empty user agent the finish is posted to the UI thread; otherwise it runs
        // directly on the calling thread, and neither branch invokes the callback.
        if (TextUtils.isEmpty(userAgent)) {
            Lite.task.ui(new Runnable() {
                public void run() {
                    final Activity activity = hybrid.getActivity();
                    activity.setResult(Activity.RESULT_OK, buildBackHome());
                    activity.finish();
                }
            });
        } else {
            final Activity activity = hybrid.getActivity();
            activity.setResult(Activity.RESULT_OK, buildBackHome());
            activity.finish();
        }

    }
}
