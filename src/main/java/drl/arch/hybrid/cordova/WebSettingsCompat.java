/*
 * Static helpers for WebView setup. settings applies one fixed profile of view and WebSettings
 * options and then extends the user agent through setUserAgent. isWebViewRefresh reads the refresh
 * flag that a result Intent may carry, and clearUserCookie wipes the shared CookieManager.
 * settings takes its storage directories from CoreKit's application context, so CoreKit must be
 * ready before the first WebView is configured.
 */
package drl.arch.hybrid.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

public class WebSettingsCompat {

    /**
     * Begins with a space, and setUserAgent also adds one before it, so two spaces separate the
     * base agent from this marker.
     */
    public static final String USER_AGENT = " QuickHybridJs/";


    /**
     * Builds base + " " + marker + optional " agent/" + version + "/". Example: base
     * "Mozilla/5.0", agent "UA" and version "2.1" give "Mozilla/5.0  QuickHybridJs/ UA/2.1/", and
     * an empty agent gives "Mozilla/5.0  QuickHybridJs/2.1/".
     */
    public static final String setUserAgent(String url, String agent) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append(" ");
        sb.append(USER_AGENT);

        if (!TextUtils.isEmpty(agent)) {
            sb.append(" ");
            sb.append(agent);
            sb.append("/");
        }

        sb.append(CoreKit.getVersionName());
        sb.append("/");

        String t = sb.toString();
        L.i("WebSettingsCompat","setUserAgent-->",t);
        return t;
    }

    public static boolean isWebViewRefresh(Intent data){
       // A null Intent and a missing extra both give false.
       return data !=null?data.getBooleanExtra("canGoBackRefresh",false):false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void settings(final WebView view, String appCodeName) {
        // appCodeName becomes the optional agent segment of the user agent; UWebViewEngine passes
        // CoreKit.getUserAgent() here.
        Context context = CoreKit.getContext();
        WebSettings settings = view.getSettings();

        view.setFadingEdgeLength(0);
        view.setHorizontalFadingEdgeEnabled(false);
        view.setVerticalFadingEdgeEnabled(false);

        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user gesture; this runs only on API 17 and above, where
            // the setter exists.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        view.setOverScrollMode(WebView.OVER_SCROLL_NEVER);


        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // App cache and database files go to private app directories named "cache" and "database".
        // The app cache is capped at 20 * 1024 * 1024 = 20,971,520 bytes.
        settings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheMaxSize(20 * 1024 * 1024);
        settings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode and third-party cookies are set only on API 21 and above, where
            // these calls exist.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
        }

        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network rather than the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (CoreKit.isDebug()) {
                // Remote content debugging is enabled only when CoreKit.isDebug() is true, and
                // only on API 19 and above.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // The current agent string is read and then extended, so calling settings twice on the
        // same view appends the suffix twice.
        String sUserAgent = settings.getUserAgentString();
        settings.setUserAgentString(setUserAgent(sUserAgent, appCodeName));
    }


    public static void clearUserCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, session cookies and then all cookies are removed without
                // callbacks and then flushed to storage; older versions fall back to
                // removeAllCookie.
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                cookieManager.removeAllCookie();
            }
        } catch (NoSuchMethodError e) {
          e.printStackTrace();
        }catch (Exception e){
           e.printStackTrace();
        }
    }

    public static void synUserCookies() {
    }


}
