package drl.arch.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quavovo.analytics.dao.AlsDBHelper;
import com.ralberen.FoundationSetup;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.api.DeviceApi;
import drl.arch.hybrid.api.HomeApi;
import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.api.MaterialApi;
import drl.arch.hybrid.api.MediaApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.PayApi;
import drl.arch.hybrid.api.PushApi;
import drl.arch.hybrid.api.RuntimeApi;
import drl.arch.hybrid.api.SettingsApi;
import drl.arch.hybrid.api.ShareApi;
import drl.arch.hybrid.api.SpeechApi;
import drl.arch.hybrid.cordova.PluginManager;

import java.lang.reflect.Field;

/**
 * The app's start for the web tests: the foundation steps plus the analytics database, which the web clients report
 * to. The analytics database helper is process-wide: each test gets its own and drops it at the end.
 */
final class HybridSetup {

    private HybridSetup() {
    }

    static Application install() throws Exception {
        Application app = FoundationSetup.install();
        release();
        AlsDBHelper.install(app);
        return app;
    }

    static void release() throws Exception {
        Field instance = AlsDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As the app's JSBridgeProvider.registerApi does at start. */
    static void registerApis() {
        PluginManager.register(AuthApi.RegisterName, AuthApi.class);
        PluginManager.register(MediaApi.RegisterName, MediaApi.class);
        PluginManager.register(PageApi.RegisterName, PageApi.class);
        PluginManager.register(PayApi.RegisterName, PayApi.class);
        PluginManager.register(RuntimeApi.RegisterName, RuntimeApi.class);
        PluginManager.register(HomeApi.RegisterName, HomeApi.class);
        PluginManager.register(ShareApi.RegisterName, ShareApi.class);
        PluginManager.register(MaterialApi.RegisterName, MaterialApi.class);
        PluginManager.register(SettingsApi.RegisterName, SettingsApi.class);
        PluginManager.register(HttpApi.RegisterName, HttpApi.class);
        PluginManager.register(SpeechApi.RegisterName, SpeechApi.class);
        PluginManager.register(DeviceApi.RegisterName, DeviceApi.class);
        PluginManager.register(CacheApi.RegisterName, CacheApi.class);
        PluginManager.register(PushApi.RegisterName, PushApi.class);
    }

    /** Sends the call by prompt() and returns the page's answer for its port. */
    static JSONObject prompt(WebView webView, String call) throws Exception {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        if (!shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), call, "", result)) {
            throw new AssertionError("prompt not taken");
        }
        return answer(webView, call);
    }

    /** Sends the call by navigation and returns the page's answer for its port. */
    static JSONObject navigate(WebView webView, String call) throws Exception {
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call)) {
            throw new AssertionError("navigation not taken");
        }
        return answer(webView, call);
    }

    /** The next answer the page gets for the call's port. */
    static JSONObject answer(final WebView webView, String call) throws Exception {
        final String port = String.valueOf(Uri.parse(call).getPort());
        final JSONObject[] found = new JSONObject[1];
        FoundationSetup.waitFor(() -> {
            found[0] = lastMessage(webView);
            return found[0] != null && port.equals(found[0].getString("responseId"));
        });
        return found[0].getJSONObject("responseData");
    }

    /** The last message native code sent to the page, or null. */
    static JSONObject lastMessage(WebView webView) {
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:JSBridge._handleMessageFromNative(";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        return JSON.parseObject(js.substring(prefix.length(), js.length() - 2));
    }
}
