/*
 * Opens the hybrid page activity on a lesson URL before each test and calls the page bridge
 * through HybridSetup.prompt, which returns the JSON answer whose code is checked. The pay test
 * follows control from the bridge into the pay activity and out to a weixin-scheme intent. The
 * speech test follows it into the scoring engine. VoiceEngine is destroyed after each test.
 */
package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanvatia.AIEngine;
import com.ralberen.FoundationSetup;
import com.ralberen.alipay.H5PayDemoActivity;

import drl.arch.hybrid.ui.HybridWebActivity;
import drl.arch.voice.VoiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.cordova.CoreWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * pay.payWx opens the pay page on the order's H5 URL; the page's hand-over to the WeChat app closes it.
 * speech.initEngine answers the page and creates the scoring engine, which stops at the vendor's licence
 * check (no provision, placeholder keys), so the engine is not ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class PayAndSpeechTest {
    private Application app;
    private HybridWebActivity page;
    private CoreWebView webView;

    @Before
    public void openPage() throws Exception {
        app = FoundationSetup.install();
        // The bridge APIs are registered before the page activity is built.
        HybridSetup.registerApis();
        page = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(app, "https://sedu.service.example/h5/online/lesson/index.html")).setup().get();
        webView = page.findViewById(R.id.webview_hybrid);
    }

    @After
    public void release() throws Exception {
        VoiceEngine.destroy();
    }

    @Test
    public void payWxOpensThePayPageOnTheOrderUrl() throws Exception {
        // A package named like the WeChat app is installed in the shadow package manager, so the
        // app sees it as present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        String order = "https://sedu.service.example/pay/h5/o-17";
        assertEquals(1, HybridSetup.prompt(webView, "QuickHybridJSBridge://pay:1501/payWx?{\"return_code\":\"SUCCESS\",\"url\":\""
                + order + "\"}").getIntValue("code"));

        // A one-slot array lets the lambda keep the intent it finds.
        final Intent[] started = new Intent[1];
        FoundationSetup.waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(H5PayDemoActivity.class.getName(), started[0].getComponent().getClassName());
        H5PayDemoActivity pay = Robolectric.buildActivity(H5PayDemoActivity.class, started[0]).setup().get();
        // The pay page's WebView is the first child of the content view.
        WebView payView = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(order, shadowOf(payView).getLastLoadedUrl());

        // The pay page takes over the weixin URL: true means the WebView does not load it. Instead
        // an intent with that scheme is started, and the page finishes.
        assertTrue(shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=p1"));
        assertEquals("weixin", shadowOf(pay).getNextStartedActivity().getData().getScheme());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void speechEngineStopsAtTheLicenceCheck() throws Exception {
        // Audio recording is granted before initEngine, which answers the page at once with code 1
        // and the OS type.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JSONObject answer = HybridSetup.prompt(webView, "QuickHybridJSBridge://speech:1601/initEngine?{}");
        assertEquals(1, answer.getIntValue("code"));
        assertEquals("Android", answer.getJSONObject("result").getString("osType"));

        // The engine's last error id stays 0 until the engine stops. The test then expects 70003
        // and an engine that is not ready.
        FoundationSetup.waitFor(() -> AIEngine.aiengine_last_errid() != 0);
        assertEquals(70003, AIEngine.aiengine_last_errid());
        assertFalse(VoiceEngine.getInstance().isInit());
    }
}
