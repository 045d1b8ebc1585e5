package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.account.AccountManager;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FoundationRoutes;

/**
 * A page's QuickHybridJSBridge call, sent by prompt() or by navigation, reaches the API group it names and
 * the answer comes back to the page as javascript for the call's port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class JSBridgeTest {
    private Application app;
    private HybridWebActivity activity;
    private CoreWebView webView;

    @Before
    public void openPage() throws Exception {
        app = FoundationSetup.install();
        HybridSetup.registerApis();
        activity = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/lesson/index.html")).setup().get();
        webView = activity.findViewById(R.id.webview_hybrid);
    }

    private static int code(JSONObject data) {
        return data.getJSONObject("result").getIntValue("code");
    }

    @After
    public void release() throws Exception {
        AccountManager.getInstance().exitAccount(false);
    }

    @Test
    public void everyGroupAnswersByBothPaths() throws Exception {
        // cache: what one call saves, the next reads.
        assertEquals(200, code(HybridSetup.prompt(webView, "QuickHybridJSBridge://cache:1001/saveItem?{\"key\":\"grade\",\"value\":\"3\"}")));
        assertEquals("3", HybridSetup.prompt(webView, "QuickHybridJSBridge://cache:1002/readItem?{\"key\":\"grade\"}")
                .getJSONObject("result").getJSONObject("data").getString("grade"));
        assertEquals(200, code(HybridSetup.navigate(webView, "quickhybridjsbridge://cache:1003/removeItem?{\"key\":\"grade\"}")));
        // runtime: the registry knows the methods of each group.
        assertEquals(200, code(HybridSetup.navigate(webView, "QuickHybridJSBridge://runtime:1004/hasApiMethod?{\"apiName\":\"speech\",\"methodName\":\"startVoice\"}")));
        assertEquals(0, code(HybridSetup.prompt(webView, "QuickHybridJSBridge://runtime:1005/hasApiMethod?{\"apiName\":\"speech\",\"methodName\":\"fly\"}")));
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://runtime:1006/getHybridVersion?{}").getIntValue("code"));
        // okhttp: the page's request goes to its server, and the reply is the answer; a token refresh becomes the account's.
        String salt = FoundationRoutes.addAccount("13800000010", "Ann");
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://auth:1019/loginv2?{\"tel\":\"13800000010\",\"salt\":\""
                + salt + "\"}").getIntValue("code"));
        JSONObject refresh = HybridSetup.navigate(webView, "QuickHybridJSBridge://okhttp:1007/asynPost?{\"url\":\"https://sedu.service.example/api/v1/login/refresh\",\"method\":\"POST\",\"body\":{\"refresh\":\""
                + AccountManager.getInstance().getAccountItem().getRefresh() + "\"}}");
        assertEquals(refresh.getString("access"), AccountManager.getInstance().getAccountItem().getAccess());
        // auth, device, home, material, media, page, push, setting, share, pay, speech.
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://auth:1008/loadCookie?{}").getIntValue("code"));
        assertEquals(200, code(HybridSetup.prompt(webView, "QuickHybridJSBridge://device:1009/sendCommd?{\"type\":\"5\"}")));
        assertEquals(200, code(HybridSetup.navigate(webView, "QuickHybridJSBridge://home:1010/setTabSelect?{\"index\":0}")));
        assertEquals(200, code(HybridSetup.prompt(webView, "QuickHybridJSBridge://material:1011/queryDownLoad?{}")));
        assertEquals(1, HybridSetup.navigate(webView, "QuickHybridJSBridge://media:1012/playTeacherAudio?{\"audio\":\"\"}").getIntValue("code"));
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://page:1013/setTitle?{\"title\":\"Unit 1\"}").getIntValue("code"));
        assertEquals("Unit 1", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(200, code(HybridSetup.navigate(webView, "QuickHybridJSBridge://push:1015/clearAllPush?{}")));
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://setting:1016/querySetting?{}").getJSONObject("result").getJSONObject("data").getIntValue("putUserInfo"));
        JSONObject share = HybridSetup.navigate(webView, "QuickHybridJSBridge://share:1017/shareLink?{\"url\":\"https://sedu.service.example/h5/x.html\",\"title\":\"t\"}");
        assertEquals(0, code(share));
        // pay: with WeChat present, a FAIL order shows the server's message and opens no pay page.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://pay:1014/payWx?{\"return_code\":\"FAIL\",\"return_msg\":\"order closed\"}").getIntValue("code"));
        FoundationSetup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tvContent)).getText().toString().endsWith("order closed"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://speech:1018/initEngine?{}").getIntValue("code"));
    }

    @Test
    public void unknownGroupOrMethodIsRefusedToThePage() throws Exception {
        JSONObject noGroup = HybridSetup.prompt(webView, "QuickHybridJSBridge://camera:2001/open?{}");
        assertEquals(0, noGroup.getIntValue("code"));
        assertEquals("camera未注册", noGroup.getString("msg"));
        JSONObject noMethod = HybridSetup.navigate(webView, "QuickHybridJSBridge://cache:2002/wipe?{}");
        assertEquals("cache.wipe未找到", noMethod.getString("msg"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://sedu.service.example/h5/next.html"));
    }

    @Test
    public void requestThatCannotReachItsServerIsAnsweredAsFailed() throws Exception {
        JSONObject answer = HybridSetup.navigate(webView, "QuickHybridJSBridge://okhttp:2101/asynPost?{\"url\":\"https://offline.lesson.example/api/v1/units\",\"method\":\"GET\"}");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals(0, JSONObject.parseObject(answer.getString("msg")).getIntValue("httpcode"));
    }
}
