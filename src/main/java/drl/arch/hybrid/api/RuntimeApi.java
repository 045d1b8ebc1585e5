/*
 * Exposes runtime queries to the web page through the hybrid bridge: whether a plugin method
 * exists, app and device info, the hybrid version, and a log pass-through. Each bridge method
 * takes the raw JSON parameter string and answers through the given JSCallback, either with a
 * status code and message or with a success map. The static version field is shared state: install
 * or setVersion writes it and also pushes a numeric form into CoreKit, and getHybridVersion reads
 * it back for the page.
 */
package drl.arch.hybrid.api;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.PluginManager;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.StringCompat;

public class RuntimeApi implements JsPlugin {

    /**
     * Name under which this plugin is registered with the bridge, also used here as the log tag.
     */
    public static String RegisterName = "runtime";
    public static String version = "1.1.4";

    /**
     * Replies 200 only when apiName and methodName are both present and PluginManager reports that
     * pair as registered; a missing field or an unknown pair gets code 0 with a short reason.
     */
    public static void hasApiMethod(HybridInterface iWebview, String params, JSCallback jsCallback) {
        if (TextUtils.isEmpty(params)) {
            JSCallback.call(jsCallback, 0, "param=null");
            return;
        }
        JSONObject joParam = JSON.parseObject(params);

        String apiName = joParam.getString("apiName");// check api name.
        String methodName = joParam.getString("methodName");// check method name

        if (TextUtils.isEmpty(apiName)) {
            JSCallback.call(jsCallback, 0, "apiName=null");
            return;
        }
        if (TextUtils.isEmpty(methodName)) {
            JSCallback.call(jsCallback, 0, "methodName=null");
            return;
        }

        if (PluginManager.hasApiMethod(apiName, methodName)) {
            JSCallback.call(jsCallback, 200, null);
            return;
        }
        JSCallback.call(jsCallback, 0, "ApiMethod no have");
    }

    public static void getAppInfo(HybridInterface iWebview, String params, JSCallback jsCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("vname", CoreKit.getVersionName());
        map.put("vcode", CoreKit.getVersionCode());
        map.put("pkg", CoreKit.getPkg());
        map.put("os", "Android");
        try {
            map.put("osversion", Build.VERSION.RELEASE);
        } catch (Exception ignored) {
        }
        map.put("deviceid", Push.getInstance().getDeviceId());
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        // Screen size as width*height, for example 1080*2400, built from the values ScreenUtil
        // holds.
        map.put("display", StringCompat.string(String.valueOf(ScreenUtil.screenWidth), "*", String.valueOf(ScreenUtil.screenHeight)));

        jsCallback.applySuccess(map);
    }

    public static void install() {
        setVersion(version);
    }

    /**
     * Stores the dotted string, then strips the dots to get an integer for CoreKit: "1.1.4"
     * becomes "114" and then 114. If parsing fails, the exception is swallowed, so the string
     * field changes while CoreKit keeps its earlier number.
     */
    public static void setVersion(String version) {
        RuntimeApi.version = version;
        try {
            CoreKit.setHybridVersion(Integer.parseInt(version.replaceAll("\\.", "")));
            L.i(RegisterName, StringCompat.string("version:", CoreKit.getHybridVersion()));
        } catch (Exception ignored) {
        }
    }

    public static void getHybridVersion(HybridInterface iWebview, String params, JSCallback jsCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        try {
            map.put("os", "Android");
            map.put("osversion", Build.VERSION.RELEASE);
        } catch (Exception ignored) {
        }

        // A non-empty params string is logged, and its MD5 digest is stored in the key-value cache
        // under the hybrid version key when that cache exists; the reply itself never depends on
        // params.
        if (!TextUtils.isEmpty(params)) {
            L.i(RegisterName, "VERSION: " + params);
            if (Lite.kvCache != null && !TextUtils.isEmpty(params)) {
                Lite.kvCache.save(Keys.KEY_HYBRID_VERSION, MD5.getStringMD5(params));
            }
        }

        if (null != jsCallback) {
            jsCallback.applySuccess(map);
        }
    }

    /**
     * Expects params as JSON with tag and text, and logs the text under that tag; with no params
     * it logs under the fixed tag JS-TAG. It always replies success.
     */
    public static void log(HybridInterface hybridInterface, String params, JSCallback jsCallback) {
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject = JSON.parseObject(params);
            L.i(jsonObject.getString("tag"), jsonObject.getString("text"));
        } else {
            L.i("JS-TAG", params);
        }

        jsCallback.applySuccess();
    }

}
