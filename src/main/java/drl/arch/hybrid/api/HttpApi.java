/*
 * Runs web page HTTP requests, registered as "okhttp", on two HttpTask workers. The workers are
 * created lazily on the first asynPost, and an AtomicBoolean makes successive requests alternate
 * between them. Two helpers convert a JSONObject into an OkHttp form body or into a string map.
 */
package drl.arch.hybrid.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.DataUtil;

import drl.arch.hybrid.api.task.HttpTask;
import drl.arch.hybrid.cordova.JSCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.util.StringCompat;

/**
 * The type Http api.
 */
public class HttpApi implements JsPlugin {

    /**
     * Starts false, so the first request goes to the second worker; the flag flips on each call,
     * so calls 1, 2 and 3 go to worker 2, worker 1 and worker 2.
     */
    private static AtomicBoolean mFirst = new AtomicBoolean(false);
    /**
     * Created and started once, then reused by every later asynPost.
     */
    private static HttpTask mFirstTask;
    private static HttpTask mSecondTask;

    /**
     * The constant RegisterName.
     */
    public static String RegisterName = "okhttp";
    /**
     * The constant TAG.
     */
    public static String TAG = "OKHTTP-API";

    /**
     * Build form body form body.
     *
     * @param json the json
     * @return the form body
     */
    public static FormBody buildFormBody(JSONObject json) {
        FormBody.Builder builder = null;
        if (json != null) {
            Set<String> keys = json.keySet();
            // A null or key-less JSON object returns null rather than an empty form body.
            if (keys != null && keys.size() > 0) {
                builder = new FormBody.Builder();
                // Every body gets an "apptime" field first; each value is read as a string, and
                // null values are skipped.
                builder.add("apptime", DataUtil.makeTimeDay());
                for (String k : keys) {
                    String key = k;
                    Object value = json.getString(key);
                    if (value != null) {
                        builder.add(key, String.valueOf(value));
                    }
                }
            }
        }
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    /**
     * Build map map.
     *
     * @param json the json
     * @return the map
     */
    public static Map<String, String> buildMap(JSONObject json) {
        // Unlike buildFormBody, null values are kept and no "apptime" is added; a null object
        // yields an empty map.
        Map<String, String> params = new HashMap<String, String>(10);
        if (json != null) {
            Set<String> keys = json.keySet();
            for (String k : keys) {
                params.put(k, json.getString(k));
            }
        }
        return params;
    }

    /**
     * Asyn post.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void asynPost(final HybridInterface hybrid, String param, JSCallback callback) {
        // Request id is "I" followed by the current millisecond time and is logged with the
        // parameter; two calls in the same millisecond share an id.
        final String hid = StringCompat.string("I", System.currentTimeMillis());
        L.i(TAG, new String[]{" ASYN POST->", param, " , HID=", hid});
        boolean networkConnected = NetworkUtil.isNetworkConnected(CoreKit.getContext());
        L.i(TAG, StringCompat.string(" Network->", networkConnected));
        if (mFirstTask == null) {
            // If creation fails, including with OutOfMemoryError, the error is swallowed and the
            // field stays null, so the next call tries again.
            try {
                mFirstTask = new HttpTask("HttpTask-1");
                mFirstTask.start();
            } catch (Exception e) {

            } catch (OutOfMemoryError ee) {

            }
        }
        if (mSecondTask == null) {
            try {
                mSecondTask = new HttpTask("HttpTask-2");
                mSecondTask.start();
            } catch (Exception e) {

            } catch (OutOfMemoryError ee) {

            }
        }
        // alternate requests between the two worker tasks
        if (mFirst.get()) {
            mFirstTask.postTask(param, callback, hid);
            mFirst.set(false);
        } else {
            // When the second worker could not be created, the first takes its turn; the flag
            // still flips.
            if (mSecondTask != null) {
                mSecondTask.postTask(param, callback, hid);
            } else {
                mFirstTask.postTask(param, callback, hid);
            }
            mFirst.set(true);
        }
    }

}
