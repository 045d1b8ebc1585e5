/*
 * Builds the JSON messages a web page gets back from native code and delivers them by evaluating a
 * JSBridge._handleMessageFromNative call through the ExposedJsApi. Answers to one bridge call
 * carry the port as responseId. apply wraps code, msg and result into responseData, while
 * applySuccess with wrap false sends the parsed text itself as responseData. Handler messages
 * carry a handlerName in place of a responseId. Every path ends in send, which moves delivery onto
 * the main thread.
 */
package drl.arch.hybrid.cordova;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.prisavex.framework.cordova.ExposedJsApi;

/**
 * 把结果以 javascript: 发回页面: 对一次调用(port)的回答，或调用页面注册的handler
 */
public class JSCallback {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = 0;
    private static final String JS_FUNCTION = "javascript:JSBridge._handleMessageFromNative(%s);";
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /**
     * The port the page sent with its call; it becomes responseId, which names the call being
     * answered.
     */
    private final String port;
    private final ExposedJsApi jsApi;

    public JSCallback(String port, ExposedJsApi jsApi) {
        this.port = port;
        this.jsApi = jsApi;
    }

    public String getPort() {
        return port;
    }

    public void applySuccess() {
        applySuccess((Object) null);
    }

    /**
     * result: a String, a JSONObject or a Map, set as the answer's result.
     */
    public void applySuccess(Object result) {
        apply(CODE_SUCCESS, "", result);
    }

    /**
     * wrap false: the text is a whole answer of its own (e.g. a server reply) and goes back as is.
     */
    public void applySuccess(String data, boolean wrap) {
        // When wrapped, the text is only the result: responseData becomes {code:1, msg:"",
        // result:"<text>"}.
        if (wrap) {
            apply(CODE_SUCCESS, "", data);
            return;
        }
        Object parsed;
        // Text that parses as JSON goes back as an object or array, and any other text goes back
        // as a plain string.
        try {
            parsed = JSON.parse(data);
        } catch (Exception e) {
            parsed = data;
        }
        JSONObject message = new JSONObject();
        message.put("responseId", port);
        message.put("responseData", parsed);
        send(message);
    }

    public void applyFail(String msg) {
        apply(CODE_FAIL, msg, null);
    }

    public void applyNativeError(String url, String errorMsg) {
        JSONObject result = new JSONObject();
        result.put("url", url);
        apply(CODE_FAIL, errorMsg, result);
    }

    /**
     * Calls the handler the page registered under name, with json (a JSON text) as its data.
     */
    public void applyHandlerName(String name, String json) {
        // A null json sends null data, and text that does not parse is sent as the raw string.
        Object data = null;
        if (json != null) {
            try {
                data = JSON.parse(json);
            } catch (Exception e) {
                data = json;
            }
        }
        JSONObject message = new JSONObject();
        message.put("handlerName", name);
        message.put("data", data);
        send(message);
    }

    public void applyHandlerNameJSON(String name, JSONObject json) {
        JSONObject message = new JSONObject();
        message.put("handlerName", name);
        message.put("data", json);
        send(message);
    }

    public static void call(JSCallback callback, int code, String msg) {
        call(callback, code, msg, null);
    }

    /**
     * The caller's code is nested inside a success answer: call(cb, 0, "busy") gives
     * responseData.code 1 with result {code:0, msg:"busy", data:null}. A null callback is skipped
     * without a message.
     */
    public static void call(JSCallback callback, int code, String msg, Object data) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        callback.applySuccess(result);
    }

    /**
     * Adds the fields every answer built by native code carries.
     */
    public static void setExt(JSONObject json) {
        // Existing client or time values are kept, and only missing ones are filled in, with time
        // in epoch milliseconds.
        if (json == null) {
            return;
        }
        if (!json.containsKey("client")) {
            json.put("client", "android");
        }
        if (!json.containsKey("time")) {
            json.put("time", System.currentTimeMillis());
        }
    }

    public static void callExt(JSCallback callback, JSONObject json) {
        if (callback == null) {
            return;
        }
        // A null json gets no extra fields and goes out as a null result.
        setExt(json);
        callback.applySuccess(json);
    }

    /**
     * Example: applyFail("x") on port 12 sends {responseId:"12", responseData:{code:0, msg:"x",
     * result:null}}.
     */
    private void apply(int code, String msg, Object result) {
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        data.put("result", result);
        JSONObject message = new JSONObject();
        message.put("responseId", port);
        message.put("responseData", data);
        send(message);
    }

    private void send(JSONObject message) {
        final ExposedJsApi api = jsApi;
        // A callback built without an ExposedJsApi drops every message.
        if (api == null) {
            return;
        }
        // The message's JSON text is inserted as the function argument, so the page receives an
        // object literal.
        final String js = String.format(JS_FUNCTION, message.toJSONString());
        // On the main thread it evaluates at once; from any other thread it is posted to the
        // main-looper Handler, so evaluateJavascript always runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            api.evaluateJavascript(js);
        } else {
            UI.post(new Runnable() {
                @Override
                public void run() {
                    api.evaluateJavascript(js);
                }
            });
        }
    }
}
