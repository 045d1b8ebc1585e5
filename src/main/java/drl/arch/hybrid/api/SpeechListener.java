/*
 * Forwards voice engine results and errors to the web page. The handler names callback and
 * callbackError, and the speechId, are read from the request JSON at construction. Each result
 * text is parsed as JSON, tagged with speechId and appType android, passed to the named handler
 * and then reported to analytics. After dispose clears the callback and names, results are no
 * longer delivered or reported, though errors are still reported to analytics.
 */
package drl.arch.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvatia.aiengine.EvalResult;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.voice.OnVoiceListener;

import org.prisavex.framework.util.StringCompat;

public class SpeechListener implements OnVoiceListener {

    private String TAG;
    private String callback;
    private String callbackError;
    private String speechId;
    private JSCallback mJSCallback;

    public SpeechListener(String TAG, JSCallback jsCallback, JSONObject jsonObject) {
        this.TAG = TAG;
        this.mJSCallback = jsCallback;

        callback = jsonObject.getString("callback");
        callbackError = jsonObject.getString("callbackError");
        speechId = jsonObject.getString("speechId");
    }

    @Override
    public void dispose() {

        callback = null;
        callbackError = null;
        speechId = null;
        mJSCallback = null;
    }

    @Override
    public void onError(String evalID, EvalResult result) {
        L.i(TAG, new String[]{"onError-->", result.text()});
        JSONObject jsonObject = JSON.parseObject(result.text());

        // Delivery needs both a callback and a callbackError name; the analytics report below runs
        // either way, with speechId added only when the error was delivered.
        if (mJSCallback != null && !TextUtils.isEmpty(callbackError)) {
            jsonObject.put("speechId", speechId);
            jsonObject.put("appType", "android");
            mJSCallback.applyHandlerName(callbackError, jsonObject.toJSONString());
        }

        ALSCompat.reportEvent(LogEventCompat.buildError("Speech Error", jsonObject.toJSONString()));
    }

    @Override
    public void onEvalResult(String evalID, EvalResult result) {
        L.i(TAG, "onAfterLaunch-->");
        // Without a callback or a handler name, the result is neither delivered nor reported.
        if (mJSCallback != null && !TextUtils.isEmpty(callback)) {
            JSONObject evalResultMap = JSON.parseObject(result.text());
            evalResultMap.put("speechId", speechId);
            evalResultMap.put("appType", "android");
            String evalResultText = evalResultMap.toJSONString();
            mJSCallback.applyHandlerName(callback, evalResultText);
            L.i(TAG, StringCompat.string("Result-->", evalResultText));
            ALSCompat.reportEvent(LogEventCompat.buildLogger("Speech Result", null, evalResultMap));
        }
    }
}
