package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.FoundationSetup;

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
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 10: a page's QuickHybridJSBridge call, sent by prompt() or by navigation, reaches the API group it names and
 * the answer comes back to the page as javascript for the call's port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSBridgeTest {
    private CoreWebView webView;

    @Before
    public void openPage() throws Exception {
        Application app = HybridSetup.install();
        // As the app's JSBridgeProvider.registerApi does at start.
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
        HybridWebActivity activity = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/lesson/index.html")).setup().get();
        webView = activity.findViewById(R.id.webview_hybrid);
    }

    /** Sends the call by prompt() and returns the page's answer for its port. */
    private JSONObject prompt(String call) throws Exception {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), call, "", result));
        return answer(call);
    }

    /** Sends the call by navigation and returns the page's answer for its port. */
    private JSONObject navigate(String call) throws Exception {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call));
        return answer(call);
    }

    private JSONObject answer(String call) throws Exception {
        final String port = String.valueOf(android.net.Uri.parse(call).getPort());
        final JSONObject[] found = new JSONObject[1];
        FoundationSetup.waitFor(() -> {
            String js = shadowOf(webView).getLastLoadedUrl();
            String prefix = "javascript:JSBridge._handleMessageFromNative(";
            if (js == null || !js.startsWith(prefix)) {
                return false;
            }
            JSONObject message = JSON.parseObject(js.substring(prefix.length(), js.length() - 2));
            if (!port.equals(message.getString("responseId"))) {
                return false;
            }
            found[0] = message.getJSONObject("responseData");
            return true;
        });
        return found[0];
    }

    private static int code(JSONObject data) {
        return data.getJSONObject("result").getIntValue("code");
    }

    @After
    public void release() throws Exception {
        HybridSetup.release();
    }

    @Test
    public void everyGroupAnswersByBothPaths() throws Exception {
        // cache: what one call saves, the next reads.
        assertEquals(200, code(prompt("QuickHybridJSBridge://cache:1001/saveItem?{\"key\":\"grade\",\"value\":\"3\"}")));
        assertEquals("3", prompt("QuickHybridJSBridge://cache:1002/readItem?{\"key\":\"grade\"}")
                .getJSONObject("result").getJSONObject("data").getString("grade"));
        assertEquals(200, code(navigate("quickhybridjsbridge://cache:1003/removeItem?{\"key\":\"grade\"}")));
        // runtime: the registry knows the methods of each group.
        assertEquals(200, code(navigate("QuickHybridJSBridge://runtime:1004/hasApiMethod?{\"apiName\":\"speech\",\"methodName\":\"startVoice\"}")));
        assertEquals(0, code(prompt("QuickHybridJSBridge://runtime:1005/hasApiMethod?{\"apiName\":\"speech\",\"methodName\":\"fly\"}")));
        assertEquals(1, prompt("QuickHybridJSBridge://runtime:1006/getHybridVersion?{}").getIntValue("code"));
        // okhttp: the page's request goes to its server, and the reply is the answer.
        JSONObject refresh = navigate("QuickHybridJSBridge://okhttp:1007/asynPost?{\"url\":\"https://sedu.service.example/api/v1/login/refresh\",\"method\":\"POST\",\"body\":{\"refresh\":\"r1\"}}");
        assertEquals(32, refresh.getString("access").length());
        // auth, device, home, material, media, page, pay, push, setting, share, speech.
        assertEquals(1, prompt("QuickHybridJSBridge://auth:1008/loadCookie?{}").getIntValue("code"));
        assertEquals(200, code(prompt("QuickHybridJSBridge://device:1009/sendCommd?{\"type\":\"5\"}")));
        assertEquals(200, code(navigate("QuickHybridJSBridge://home:1010/setTabSelect?{\"index\":0}")));
        assertEquals(200, code(prompt("QuickHybridJSBridge://material:1011/queryDownLoad?{}")));
        assertEquals(1, navigate("QuickHybridJSBridge://media:1012/playTeacherAudio?{\"audio\":\"\"}").getIntValue("code"));
        assertEquals(1, prompt("QuickHybridJSBridge://page:1013/setTitle?{\"title\":\"Unit 1\"}").getIntValue("code"));
        assertEquals(1, prompt("QuickHybridJSBridge://pay:1014/payWx?{\"return_code\":\"FAIL\"}").getIntValue("code"));
        assertEquals(200, code(navigate("QuickHybridJSBridge://push:1015/clearAllPush?{}")));
        assertEquals(1, prompt("QuickHybridJSBridge://setting:1016/querySetting?{}").getJSONObject("result").getJSONObject("data").getIntValue("putUserInfo"));
        JSONObject share = navigate("QuickHybridJSBridge://share:1017/shareLink?{\"url\":\"https://sedu.service.example/h5/x.html\",\"title\":\"t\"}");
        assertEquals(0, code(share));
        assertEquals(1, prompt("QuickHybridJSBridge://speech:1018/initEngine?{}").getIntValue("code"));
    }

    @Test
    public void unknownGroupOrMethodIsRefusedToThePage() throws Exception {
        JSONObject noGroup = prompt("QuickHybridJSBridge://camera:2001/open?{}");
        assertEquals(0, noGroup.getIntValue("code"));
        assertEquals("camera未注册", noGroup.getString("msg"));
        JSONObject noMethod = navigate("QuickHybridJSBridge://cache:2002/wipe?{}");
        assertEquals("cache.wipe未找到", noMethod.getString("msg"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://sedu.service.example/h5/next.html"));
    }
}
