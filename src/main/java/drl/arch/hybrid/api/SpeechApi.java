/*
 * Drives the voice evaluation engine for the web page. initEngine and destroyEngine manage the
 * shared VoiceEngine, startVoice begins recording against a reference text, and stopVoice ends it.
 * Results arrive later through a SpeechListener that calls the page's named JS handlers, while the
 * immediate replies only confirm the request. startVoice and stopVoice initialize the engine on
 * demand when it reports not initialized, so they do not depend on initEngine having run.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.permission.PermissionCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.ui.CordovaActivity;
import drl.arch.voice.EngineRelease;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.VoiceEngine;
import drl.arch.voice.util.ProvisionCompat;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.SystemUtil;

public class SpeechApi implements JsPlugin {

    public static String RegisterName = "speech";

    public static void initEngine(HybridInterface iwebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, "destroyEngine");
        VoiceEngine voiceEngine = VoiceEngine.getInstance();
        if (voiceEngine != null) {
            // Engine setup runs only when the engine reports not initialized. When the page lives
            // in a CordovaActivity, an EngineRelease is added to that activity's disposables
            // alongside its other cleanup items.
            if (!voiceEngine.isInit()) {
                voiceEngine.init(CoreKit.getContext());
                voiceEngine.initEngine();

                Activity activity = iwebview.getActivity();
                if (activity instanceof CordovaActivity) {
                    CordovaActivity cordovaActivity = (CordovaActivity) activity;
                    cordovaActivity.addDisposable(new EngineRelease());
                }
            }
        }
        Context context = CoreKit.getContext();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceName", SystemUtil.getDeviceName());
        // deviceId falls back to none when no push instance exists.
        if (Push.getInstance() != null) {
            jsonObject.put("deviceId", Push.getInstance().getDeviceId());
        } else {
            jsonObject.put("deviceId", "none");
        }
        jsonObject.put("appVersionName", CoreKit.getVersionName());
        jsonObject.put("appName", context.getString(CoreKit.getAppName()));
        jsonObject.put("appType", CoreKit.getSplashTheme());
        jsonObject.put("osType", "Android");
        jsCallback.applySuccess(jsonObject);

        // The permission prompt comes after the reply, and only while the activity is not
        // destroyed.
        if (iwebview != null) {
            Activity activity = iwebview.getActivity();
            if (!ActivityUtil.isDestroyed(activity))
                PermissionCompat.checkRecordAudio(activity);
        }
    }

    public static void destroyEngine(HybridInterface iwebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, "destroyEngine");
        VoiceEngine voiceEngine = VoiceEngine.getInstance();
        if (voiceEngine != null) {
            if (voiceEngine.isInit()) {
                VoiceEngine.destroy();
            }
        }
        jsCallback.applySuccess();
    }

    /**
     * True for chars in the range 0x4E00 to 0x9FA5, the common CJK ideographs block; for example
     * '中' (0x4E2D) is in range and 'a' (0x61) is not.
     */
    public static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5; // 根据字节码判断
    }

    /**
     * Returns true as soon as any char is in that range; null or empty text gives false.
     */
    private static boolean isChinese(String str) {
        if (TextUtils.isEmpty(str))
            return false;

        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (SpeechApi.isChinese(c))
                return true;
        }
        return false;
    }

    public static void startVoice(HybridInterface iwebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"voice-->params:", params});
        ProvisionCompat.checkProvision(CoreKit.getContext());

        boolean hasRecordAudiPerm = PermissionCompat.hasRecordAudioPermission();
        // Without microphone permission it asks for it, answers code 0 and returns before any
        // recording starts.
        if (!hasRecordAudiPerm) {
            PermissionCompat.openRecordAudioPermission();

            L.i(RegisterName, "startVoice RecordAudio Permission disable");
            JSCallback.call(jsCallback, 0, "无麦克风权限", null);
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject = JSON.parseObject(params);
            final JSONObject ext = jsonObject.containsKey("ext") ? jsonObject.getJSONObject("ext") : null;

            // 语音评测结果回调
            JSCallback jsCallback1 = new JSCallback(jsCallback.getPort(), iwebview.getExposedJsApi());
            OnVoiceListener mVoiceEngineListener = new SpeechListener(RegisterName, jsCallback1, jsonObject);

            String coreType = jsonObject.getString("coreType");
            String refText = jsonObject.getString("body");

            final VoiceEngine voiceEngine = VoiceEngine.getInstance();
            if (!voiceEngine.isInit()) {
                voiceEngine.init(CoreKit.getContext());
            }
            if (coreType != null) {
                L.i(RegisterName, new String[]{"voice-->CoreType:", coreType});
            }
            // The Chinese check only affects logging; the engine gets the same arguments either
            // way.
            boolean isChinese = isChinese(refText);
            if (isChinese) {
                L.i(RegisterName, new String[]{"startVoice-isChinese->true", refText});
            }
            voiceEngine.recordStart(coreType, refText, ext, mVoiceEngineListener);
        }
        // The 200 reply is sent even when params was empty and no recording started, and the start
        // is reported as an analytics event with the raw params.
        JSCallback.call(jsCallback, 200, "成功", null);
        ALSCompat.reportEvent(LogEventCompat.buildLogger("Speech Start", params, null));
    }

    /**
     * Destroys any current engine, fetches the instance again and initializes it if it reports not
     * initialized.
     */
    public static void rebuildEngine() {
        VoiceEngine voiceEngine = VoiceEngine.getInstance();
        if (voiceEngine != null) {
            VoiceEngine.destroy();
        }
        voiceEngine = VoiceEngine.getInstance();
        if (voiceEngine != null) {
            if (!voiceEngine.isInit()) {
                voiceEngine.init(CoreKit.getContext());
            }
        }
    }

    public static void stopVoice(HybridInterface iwebview, String params, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"stopVoice-->params:", params});
        ProvisionCompat.checkProvision(CoreKit.getContext());

        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject = JSON.parseObject(params);

            String callback = jsonObject.getString("callback");
            String speechId = jsonObject.getString("speechId");

            VoiceEngine voiceEngine = VoiceEngine.getInstance();
            if (!voiceEngine.isInit()) {
                voiceEngine.init(CoreKit.getContext());
            }
            voiceEngine.recordStop();

            // When the page names a callback, that handler gets speechId and appType android in
            // addition to the plain success reply below.
            if (!TextUtils.isEmpty(callback)) {
                if (jsCallback != null && !TextUtils.isEmpty(callback)) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("speechId", speechId);
                    jsonObject1.put("appType", "android");

                    jsCallback.applyHandlerName(callback, jsonObject1.toJSONString());
                }
            }
        }
        jsCallback.applySuccess();
    }

}
