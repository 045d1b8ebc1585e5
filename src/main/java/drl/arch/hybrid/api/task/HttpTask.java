/*
 * Runs HTTP requests from a web page one at a time on a dedicated thread. Callers enqueue JSON
 * request descriptions with postTask. run loops on runTaskImpl, which blocks on the queue, builds
 * an OkHttp request with buildRequest, executes it and answers the task's JSCallback through
 * callApplySuccess or callApplyFail. Server errors of 500 and above are remembered per URL in
 * errorMap, and for thirty seconds later requests to that URL fail at once without touching the
 * network. A 401 triggers one token refresh and a single retry in reCallResponse, and a successful
 * refresh-endpoint response updates the stored access token.
 */
package drl.arch.hybrid.api.task;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.umeng.umcrash.UMCrash;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.cordova.JSCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class HttpTask extends Thread {

    /**
     * Unbounded FIFO of pending requests. postTask adds to it from any thread, and runTaskImpl is
     * its only consumer, blocking on take().
     */
    private LinkedBlockingQueue<ItemTask> queue = new LinkedBlockingQueue<>();
    /**
     * Holds the latest 5xx failure for each request URL. It is read and written only from
     * runTaskImpl, and cleanTimeOut removes entries thirty seconds after they were created.
     */
    private ArrayMap<String, drl.arch.hybrid.api.task.HttpError> errorMap = new ArrayMap<>();
    private boolean running;
    /**
     * Log tag; the constructor replaces this default with its argument.
     */
    private String TAG = "HttpTask";

    /**
     * The thread name is fixed, while the tag only affects log output. start() must be called
     * before queued tasks are processed.
     */
    public HttpTask(String tag) {
        super.setName("HTTP-API-QUEUE");
        this.TAG = tag;
    }

    /**
     * Drops entries older than thirty seconds. It walks a copy of the map, so removing keys from
     * errorMap does not disturb the iteration.
     */
    private void cleanTimeOut() {
        if (errorMap.size() > 0) {
            ArrayMap<String, drl.arch.hybrid.api.task.HttpError> map = new ArrayMap<>(errorMap);
            for (String url : map.keySet()) {
                drl.arch.hybrid.api.task.HttpError error = map.get(url);
                if (error.isTimeOut()) {
                    errorMap.remove(url);
                }
            }
        }
    }

    /**
     * Enqueues a request without blocking. item is the JSON text that runTaskImpl parses: url, an
     * optional method that defaults to POST, and body and header objects. With a null callback no
     * result is ever reported, and hid is used only in log lines.
     */
    public void postTask(String item, JSCallback callback, String hid) {
        int size = queue.size();
        L.i(TAG, StringCompat.string("postTask->queue size=", size));
        ItemTask task = new ItemTask();
        task.param = item;
        if (callback != null) {
            task.callback = callback;
        }
        task.hid = hid;
        queue.add(task);
    }

    public void clear() {
        queue.clear();
    }


    @Override
    public synchronized void run() {
        running = true;
        while (running) {
            L.i(TAG, "run.....");
            this.runTaskImpl();
        }
        L.i(TAG, "run.....exit");
    }

    private void runTaskImpl() {
        boolean isNetworkConnected = false;
        OkHttpClient okHttpClient = null;
        Request.Builder builder = null;
        JSCallback callback = null;
        String hid = null;
        String url = null;
        try {
            // Connectivity and a fresh client are obtained before take() blocks, so both reflect
            // the moment waiting began rather than the moment the task arrived.
            isNetworkConnected = NetworkUtil.isNetworkConnected(CoreKit.getContext());
            okHttpClient = RetrofitCompat.buildOKHttpClient();
            ItemTask task = queue.take();
            callback = task.callback;
            hid = task.hid;

            int size = queue.size();
            L.i(TAG, StringCompat.string("postTask->take.. queue size=", size));
            // When there is no client, the task just taken is discarded and its callback is never
            // invoked.
            if (okHttpClient == null) {
                System.gc();
                return;
            }
            // Expired errors are purged before the lookup below, so a URL can be requested again
            // once its thirty seconds have passed.
            cleanTimeOut();

            JSONObject json = JSON.parseObject(task.param);
            JSONObject bodyJson = json.getJSONObject("body");
            JSONObject headerJson = json.getJSONObject("header");

            String method = "POST";
            if (json.containsKey("method")) {
                method = json.getString("method");
            }

            url = json.getString("url");
            // The digest combines the raw request text with the current account, and is passed on
            // together with a successful response.
            String temp[] = {task.param, AccountCompat.getAccount()};
            String md5 = MD5.getStringMD5(StringCompat.string(temp));

            // Offline requests fail with event NETWORK_DISABLE and no httpcode, which lets the
            // page tell them apart from server failures.
            if (!isNetworkConnected) {
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("url", url);
                    object.put("event", "NETWORK_DISABLE");
                    callback.applyFail(object.toJSONString());
                }
                return;
            }
            /**
             * 如果500错误不接受后续请求处理
             */
            if (errorMap.containsKey(url)) {
                // Example: a 503 recorded at time T makes every request to the same URL until
                // T+30s fail immediately, reporting httpcode 503 and the saved message.
                drl.arch.hybrid.api.task.HttpError error = errorMap.get(url);
                if (!error.isTimeOut()) {
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("url", url);
                        object.put("httpcode", error.code);
                        if (error.message != null) {
                            object.put("httpmessage", error.message);
                        }
                        callback.applyFail(object.toJSONString());
                    }

                    return;
                }
            }
            builder = buildRequest(bodyJson, headerJson, method, url);
            Response response = okHttpClient.newCall(builder.build()).execute();
            if (response.isSuccessful()) {
                callApplySuccess(callback, response, url, hid, md5);
            } else {
                // Only 5xx responses enter the cache. A 4xx is reported to this task alone, and
                // later requests to that URL still go out.
                if (response.code() >= 500) {
                    drl.arch.hybrid.api.task.HttpError error = drl.arch.hybrid.api.task.HttpError.build(url, response.code(), response.message());
                    errorMap.put(url, error);
                }
                this.reCallResponse(builder, response, okHttpClient, callback, url, hid, md5);
            }
        } catch (Exception e) {
            // Any exception while parsing, building or executing the request lands here. The page
            // receives httpcode 0, and analytics receives code 0 with the URL and the exception
            // text.
            String throwbale = StringCompat.exceptionString(e);
            String message[] = {
                "FAILURE--->HID=",
                hid,
                throwbale
            };
            L.i(TAG, message);
            if (callback != null) {
                JSONObject object = new JSONObject();
                object.put("url", url);
                object.put("httpcode", 0);
                callback.applyFail(object.toJSONString());
            }
            ALSCompat.reportHttpStatus("HTTP.CODE", 0, StringCompat.string(url, " ", throwbale));
            e.printStackTrace();
        }
        System.gc();
    }


    /**
     * Maps the method onto OkHttp. With a form body, only POST, PUT and PATCH are applied; without
     * one, only GET, HEAD and DELETE. Any other combination, such as GET with a body, leaves the
     * builder's default method, which in OkHttp is GET, and the body is not attached.
     */
    private Request.Builder buildRequest(JSONObject bodyJson, JSONObject headerJson, String method, String url) {
        FormBody body = HttpApi.buildFormBody(bodyJson);
        Map<String, String> header = HttpApi.buildMap(headerJson);
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            if (TextUtils.equals(method, "POST")) {
                builder.post(body);
            } else if (TextUtils.equals(method, "PUT")) {
                builder.put(body);
            } else if (TextUtils.equals(method, "PATCH")) {
                builder.patch(body);
            }
        } else {
            if (TextUtils.equals(method, "GET")) {
                builder.get();
            } else if (TextUtils.equals(method, "HEAD")) {
                builder.head();
            } else if (TextUtils.equals(method, "DELETE")) {
                builder.delete();
            }
        }
        if (header != null) {
            for (String key : header.keySet()) {
                builder.addHeader(key, header.get(key));
            }
        }
        // When the remote switch app_http_user_agent is on (its default is true) and an agent is
        // configured, that agent replaces any User-Agent given in the header JSON. removeHeader is
        // needed because addHeader appends rather than replaces.
        if (ApolloCompat.enable("app_http_user_agent", true)) {
            String useraget = CoreKit.getHttpUserAgent();
            if (!TextUtils.isEmpty(useraget)) {
                builder.removeHeader("User-Agent");
                builder.addHeader("User-Agent", useraget);
            }
        }
        return builder;
    }

    /**
     * Handles non-2xx responses. On a 401 the account token is refreshed, header() replaces the
     * Authorization value, and the request is sent once more; the retry's result is final even if
     * it is another 401. If the token is empty, or the status is anything else, the original
     * response is reported as a failure.
     */
    private void reCallResponse(Request.Builder builder, Response response, OkHttpClient okHttpClient, JSCallback callback, String url, String hid, String md5) throws IOException {
        if (response.code() == 401) {
            L.i(TAG, "401 unauthorized");
            AccountManager.getInstance().refreshToken();
            String token = Lite.api.buildAuthorization();
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", token);
                Response retryResponse = okHttpClient.newCall(builder.build()).execute();
                if (retryResponse.isSuccessful()) {
                    callApplySuccess(callback, retryResponse, url, hid, md5);
                } else {
                    callApplyFail(callback, retryResponse, url);
                }
            } else {
                callApplyFail(callback, response, url);
            }
        } else {
            callApplyFail(callback, response, url);
        }
    }

    /**
     * Delivers the body text to the page. Text before the first '{' is dropped unless the trimmed
     * body starts with '['. For example, OK{"a":1} becomes {"a":1}, while [1,2] is kept as is.
     * With a null callback the body is never read, so updateAccountToken is skipped too. Errors
     * while reading or delivering are only logged, and the callback then receives nothing.
     */
    private void callApplySuccess(JSCallback callback, Response response, String url, String hid, String md5) {
        if (callback != null) {
            try {
                String commit = response.body().string();
                if (!TextUtils.isEmpty(commit)) {
                    if (commit.indexOf("{") >= 0 && !commit.trim().startsWith("[")) {
                        commit = commit.substring(commit.indexOf("{"));
                    }
                }
                updateAccountToken(url, commit);
                L.i(TAG, StringCompat.string("ASYN POST RRESPONSE--->" + commit, " , HID=", hid));
                callback.applySuccess(commit, false);
            } catch (Exception e) {
                UMCrash.generateCustomLog(e, "UmengException");
                e.printStackTrace();
            }
        }

    }

    /**
     * The failure payload carries url, httpcode and, when present, httpmessage. This is the same
     * shape used for cached 5xx errors.
     */
    private void callApplyFail(JSCallback callback, Response response, String url) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("url", url);
            object.put("httpcode", response.code());
            if (response.message() != null) {
                object.put("httpmessage", response.message());
            }
            callback.applyFail(object.toJSONString());
        }
    }

    /**
     * Only responses from a URL ending in api/v1/login/refresh are inspected. Their access field,
     * when present, becomes the account's new access token. A body that is not JSON makes
     * parseObject throw, and callApplySuccess catches that.
     */
    private void updateAccountToken(String url, String content) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || !url.endsWith("api/v1/login/refresh")) {
            return;
        }
        JSONObject object = JSON.parseObject(content);
        if (object.containsKey("access")) {
            String access = object.getString("access");
            AccountManager.getInstance().updateAccountAccess(access);
        }
    }
}
