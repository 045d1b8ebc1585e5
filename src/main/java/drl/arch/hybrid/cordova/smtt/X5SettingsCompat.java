/*
 * Applies the common X5 WebView configuration used by the engine, covering scrolling, JavaScript,
 * storage, zoom, mixed content, cookies and the user agent. It also clears all cookies on request.
 * Options that need newer Android versions are applied only when Build.VERSION.SDK_INT allows
 * them.
 */
package drl.arch.hybrid.cordova.smtt;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.WebSettingsCompat;

/**
 * 通用WebView配置类
 */

public class X5SettingsCompat {
    /**
     * Must run before the first page loads so the scroll, storage and user agent settings apply to
     * it.
     */
    public static void settings(WebView webView,String ua) {
        L.i("TBS", "tbsVersion=", QbSdk.getTbsVersion(CoreKit.getContext()));
        Context context = CoreKit.getContext();
        WebSettings webSettings = webView.getSettings();
        // 去掉滑动条
        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //无需用户手势即可播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        //让JavaScript自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        // getDir with mode 0 creates or reuses the app-private "cache" folder; the size cap below
        // is 1024*1024*20 = 20,971,520 bytes.
        webSettings.setAppCachePath(context.getDir("cache", 0).getPath());
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20); // 20M
        //设置数据库路径
        webSettings.setDatabasePath(context.getDir("database", 0).getPath());

        //开启应用缓存
        webSettings.setAppCacheEnabled(true);
        // 不支持屏幕缩放
        webSettings.setSupportZoom(false);
        //不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        //关闭内置缩放，WebView不可缩放
        webSettings.setBuiltInZoomControls(false);

        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Mixed content and third-party cookies are set only on LOLLIPOP or later; older devices
        // keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setAllowFileAccess(true);
        // LOAD_NO_CACHE loads resources from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // API 19 or later, and only in debug builds per CoreKit.isDebug().
        if (Build.VERSION.SDK_INT >= 19) {
            if (CoreKit.isDebug()) {
                webView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The kernel's default user agent and the given ua are both passed to
        // WebSettingsCompat.setUserAgent, and its result replaces the user agent.
        webSettings.setUserAgentString(WebSettingsCompat.setUserAgent(webSettings.getUserAgentString(), ua));

    }
    /**
     * Removes session and persistent cookies, flushing them on LOLLIPOP or later and using the
     * older single call before that. Errors, including a method absent at runtime, are printed and
     * ignored.
     */
    public static void clearUserCookie(){
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                cookieManager.removeAllCookie();
            }
        }catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
