/*
 * Adapts an X5 WebView to the hybrid framework's WebViewEngine interface. One of the create
 * methods must run first. It builds or looks up the WebView once and gives it the chrome and view
 * clients, which share hybridInterface. It also attaches the download listener and the common
 * settings, and makes the JSCallback used for page events. Until create runs, the navigation and
 * query methods do nothing, or return null or false. pause, resume and onPageBack send lifecycle
 * events to the page through WebStateCompat with that callback. disposeWebView releases the view,
 * its clients and the download listener.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.util.L;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;
import drl.arch.hybrid.cordova.smtt.X5SettingsCompat;
import drl.arch.hybrid.cordova.smtt.X5ViewClient;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class X5WebViewEngine implements WebViewEngine {
    String TAG = "X5WebViewEngine";

    /**
     * Stays null until create runs, so every forwarding method checks it first.
     */
    private WebView coreWebView;

    private X5ChromeClient mWebChromeClientImpl;

    private X5ViewClient mWebViewClientImpl;

    private Activity mActivity;

    private HybridInterface hybridInterface;

    private AppDownloadListener downloadListener;
    /**
     * Fixed at construction, so getWebViewId returns the same id for this engine on every call.
     */
    private long createTime;

    public X5WebViewEngine(HybridInterface hybridInterface, AppDownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(),"-",createTime);
    }

    @Override
    public void callJs(String handlerName, JSONObject params) {
    }

    @Override
    public void pageEvent(String state) {
    }

    /**
     * The script string goes through loadUrl rather than a separate evaluation call, and is
     * ignored before create.
     */
    @Override
    public void evaluateJavascript(String jsUrl) {
        if (coreWebView != null) {
            coreWebView.loadUrl(jsUrl);
        }
    }

    /**
     * Only the first call builds the WebView; later calls return the same view and just replace
     * mActivity.
     */
    @Override
    public View create(Activity activity) {
        this.mActivity = activity;
        if (coreWebView == null) {
            // Built on CoreKit.getContext() rather than on the activity, so the view does not take
            // its context from the activity passed in.
            coreWebView = new WebView(CoreKit.getContext());

            mWebChromeClientImpl = new X5ChromeClient(hybridInterface);

            mWebViewClientImpl = new X5ViewClient(hybridInterface);

            coreWebView.setWebViewClient(mWebViewClientImpl);

            coreWebView.setWebChromeClient(mWebChromeClientImpl);

            coreWebView.setDownloadListener(downloadListener);

            X5SettingsCompat.settings(coreWebView, CoreKit.getUserAgent());

            // Created only with the view, so mJSCallback stays null before create.
            mJSCallback = new JSCallback("2000",this );
        }
        return coreWebView;
    }

    /**
     * Uses an existing X5 WebView from the activity's layout instead of building one; the setup
     * after lookup matches the other create overload.
     */
    @Override
    public View create(Activity activity, View webViewParent, int webViewId) {
        this.mActivity = activity;
        if (coreWebView == null) {
            // webViewId must name a WebView in the activity's current layout; if findViewById
            // returns null, the setWebViewClient call below throws.
            coreWebView = activity.findViewById(webViewId);
            mWebChromeClientImpl = new X5ChromeClient(hybridInterface);

            mWebViewClientImpl = new X5ViewClient(hybridInterface);

            coreWebView.setWebViewClient(mWebViewClientImpl);

            coreWebView.setWebChromeClient(mWebChromeClientImpl);

            coreWebView.setDownloadListener(downloadListener);

            X5SettingsCompat.settings(coreWebView, CoreKit.getUserAgent());

            mJSCallback = new JSCallback("2000", this);
        }

        return coreWebView;
    }

    /**
     * True by default; when true, disposeWebView also detaches the view from its parent.
     */
    private boolean disposeAbout = Boolean.TRUE;

    @Override
    public void setDisposeLoadAbout(boolean disposeAbout) {
        this.disposeAbout = disposeAbout;
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public Context getContext() {
        if (coreWebView != null) {
            return coreWebView.getContext();
        }
        return null;
    }

    @Override
    public void reload() {
        if (coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        if (coreWebView != null) {
            return coreWebView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }

    /**
     * Shared by onPageBack, pause and resume; null before create and after disposeWebView.
     */
    private JSCallback mJSCallback;

    @Override
    public void onPageBack() {
        WebStateCompat.onPageBack(mJSCallback);
    }


    @Override
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    /**
     * Records that pause ran since the last resume, so resume sends its event only after a pause.
     */
    private boolean mPause = Boolean.FALSE;

    @Override
    public void pause() {
        mPause = Boolean.TRUE;
        WebStateCompat.onPause(mJSCallback);
    }

    @Override
    public void resume() {
        // Example: resume() with no pause before it sends nothing; pause() then resume() sends one
        // stop event and one resume event.
        if (mPause) {
            WebStateCompat.onResume(mJSCallback);
        }
        mPause = Boolean.FALSE;
    }

    /**
     * Only clears the pause flag; the WebView is released by disposeWebView.
     */
    @Override
    public void destroy() {
        mPause = Boolean.FALSE;
    }

    /**
     * Any exception during teardown is printed and swallowed, so the later steps in the try block
     * may not run.
     */
    @Override
    public void disposeWebView() {
        try {
            if (coreWebView != null) {
                // The page is replaced by a blank one before the view is detached and destroyed.
                coreWebView.loadUrl("about:blank");

                if (disposeAbout) {
                    if (coreWebView != null) {
                        ViewGroup parent = (ViewGroup) coreWebView.getParent();
                        if (parent != null) {
                            parent.removeView(coreWebView);
                            coreWebView.removeAllViews();
                        }
                    }
                }

                // The clients and listener are removed before destroy(), so the destroyed view
                // holds no reference to them.
                coreWebView.setWebViewClient(null);
                coreWebView.setWebChromeClient(null);
                coreWebView.setDownloadListener(null);
                coreWebView.destroy();
                if (downloadListener != null) {
                    downloadListener.dispose();
                    downloadListener = null;
                }
                mWebChromeClientImpl = null;

                mWebViewClientImpl = null;

                mActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when coreWebView is null or teardown threw, so later lifecycle events are
        // passed a null callback.
        mJSCallback = null;
    }


    /**
     * Reloads the page when WebSettingsCompat.isWebViewRefresh flags the result intent. The result
     * is then always passed on to the chrome client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (WebSettingsCompat.isWebViewRefresh(intent)) {
                // Skips the reload when the view was never created or the activity is already
                // destroyed; the loading indicator is shown only when the reload happens.
                if (coreWebView != null && !ActivityUtil.isDestroyed(mActivity)) {
                    if (hybridInterface != null) {
                        hybridInterface.showLoading();
                    }
                    L.i(TAG, "onActivityResult-->isWebViewRefresh=true");
                    coreWebView.reload();
                }
            }

            if (mWebChromeClientImpl != null) {
                mWebChromeClientImpl.onActivityResultAboveL(requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (mWebChromeClientImpl != null) {
            mWebChromeClientImpl.onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    @Override
    public void dispose() {

    }
}
