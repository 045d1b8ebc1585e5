/*
 * Sets up the app with a WeChat package installed and a hybrid page open, then has the page start
 * a WeChat request through the bridge. weChatRequest reads the request bundle from the next
 * activity the app started. weChatAnswers plays the WeChat app's reply by building WXEntryActivity
 * from a response bundle. The stub routes record what reached the page's callback, and the account
 * is signed out after each test.
 */
package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.wxapi.WXEntryActivity;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.account.AccountManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;
import stubserver.HybridRoutes;

/**
 * WeChat sign-in and share started by a page; the WeChat app's answer comes back through WXEntryActivity:
 * the sign-in code reaches the page's callback URL, a finished share is told to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class WeChatTest {
    private Application app;
    private CoreWebView webView;

    @Before
    public void openPage() throws Exception {
        app = FoundationSetup.install();
        HybridSetup.registerApis();
        // Installed in the shadow package manager so the app sees the WeChat app as present before
        // the page is built.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        HybridWebActivity page = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/lesson/index.html")).setup().get();
        webView = page.findViewById(R.id.webview_hybrid);
    }

    @After
    public void release() throws Exception {
        // Signs the account out after each test, since finishedShareIsToldToThePage logs one in.
        AccountManager.getInstance().exitAccount(false);
    }

    /** The request the WeChat app was handed next. */
    private Bundle weChatRequest() throws Exception {
        // A one-slot array lets the lambda keep the intent it finds.
        final Intent[] sent = new Intent[1];
        FoundationSetup.waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The started intent must target the WeChat package; its extras hold the SDK request
        // fields that the tests read.
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0].getExtras();
    }

    private void weChatAnswers(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response into the bundle that the entry activity is started with;
        // only create() is run on that activity.
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(bundle)).create();
    }

    @Test
    public void signInCodeReachesThePagesCallback() throws Exception {
        HybridSetup.prompt(webView, "QuickHybridJSBridge://auth:1401/sendWXAuth?{\"state\":\"s1\","
                + "\"callback\":\"https://sedu.service.example/wx/auth/callback?state=s1\"}");
        Bundle request = weChatRequest();
        // The request must be a sign-in with scope snsapi_userinfo.
        assertEquals(SendAuth.TYPE, request.getInt("_wxapi_command_type"));
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"));

        // An answer to a request that this app did not make (another state) is not passed on.
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.errCode = BaseResp.ErrCode.ERR_OK;
        forged.code = "f0rged";
        forged.state = "s0";
        // This answer's state "s0" differs from the page's "s1".
        weChatAnswers(forged);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c0de";
        // The real answer echoes the state taken from the request, so it matches the pending
        // sign-in.
        resp.state = request.getString("_wxapi_sendauth_req_state");
        weChatAnswers(resp);

        // Exactly one code may reach the callback, and it must be the real one: had the forged
        // answer arrived, the list would hold "f0rged".
        FoundationSetup.waitFor(() -> HybridRoutes.WX_CODES.size() == 1);
        assertEquals("c0de", HybridRoutes.WX_CODES.get(0).getString("code"));
        assertEquals("s1", HybridRoutes.WX_CODES.get(0).getString("state"));
    }

    @Test
    public void finishedShareIsToldToThePage() throws Exception {
        // addAccount registers the phone number with the stub server and returns the salt that
        // loginv2 is then given.
        String salt = FoundationRoutes.addAccount("13800000014", "Tom");
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://auth:1402/loginv2?{\"tel\":\"13800000014\",\"salt\":\""
                + salt + "\"}").getIntValue("code"));

        String share = "QuickHybridJSBridge://share:1403/shareLink?{\"url\":\"https://sedu.service.example/h5/share.html\","
                + "\"title\":\"Unit 1\",\"desc\":\"Words\",\"showType\":\"3\"}";
        // Unlike prompt, this hands the share URL straight to the WebView client;
        // HybridSetup.answer later reads the page's answer for that same URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, share);
        Bundle request = weChatRequest();
        assertEquals(SendMessageToWX.TYPE, request.getInt("_wxapi_command_type"));
        // The request must go to the session scene and carry the page's URL and title.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("https://sedu.service.example/h5/share.html", request.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Unit 1", request.getString("_wxobject_title"));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(resp);
        // The share's answer is read after WeChat reports ERR_OK; its result carries code 200 and
        // the signed-in phone number.
        JSONObject told = HybridSetup.answer(webView, share).getJSONObject("result");
        assertEquals(200, told.getIntValue("code"));
        assertEquals("13800000014", told.getString("account"));
    }
}
