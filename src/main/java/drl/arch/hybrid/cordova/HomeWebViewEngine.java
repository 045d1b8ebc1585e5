/*
 * Adapts a CoreWebView to the WebViewEngine interface used by the hybrid layer. One of the create
 * methods must run first. It obtains the view; installs fresh chrome and view clients bound to the
 * HybridInterface, the download listener and the shared settings; and builds the JSCallback that
 * JS calls and lifecycle notices go through. Most other methods forward to the view and do nothing
 * once disposeWebView has cleared it. The pause and resume flags decide when page-level pause and
 * resume notices are sent through WebStateCompat.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;

import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class HomeWebViewEngine implements WebViewEngine {
    private CoreWebView coreWebView;
    /**
     * Set to true by either create method. resume schedules its delayed redraw only when this is
     * set.
     */
    private boolean buildWebView = Boolean.FALSE;
    private UChromeClient uChromeClient;
    private UViewClient uWebViewClient;
    private JSCallback mJSCallback;
    /**
     * True only between resume and the next pause or destroy, so pause notifies the page only if a
     * resume came before it.
     */
    private boolean mPause = Boolean.FALSE;
    private boolean mResume = true;
    private HybridInterface hybridInterface;
    private DownloadListener downloadListener;
    /**
     * Construction time in milliseconds. getWebViewId combines it with the hash code so that two
     * engines can be told apart.
     */
    private long createTime;

    public HomeWebViewEngine(HybridInterface hybridInterface, DownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(),"-",createTime);
    }

    @Override
    public View create(Activity activity) {
        // An existing view is reused, but new clients and a new JSCallback are installed on every
        // call. Without an activity, the view is built on the application context.
        if (coreWebView == null) {
            if (activity != null) {
                coreWebView = new CoreWebView(activity);
            } else {
                coreWebView = new CoreWebView(CoreKit.getContext());
            }
        }
        uChromeClient = new UChromeClient(hybridInterface);
        uWebViewClient = new UViewClient(hybridInterface);
        coreWebView.setWebChromeClient(uChromeClient);
        coreWebView.setWebViewClient(uWebViewClient);
        coreWebView.setDownloadListener(downloadListener);
        buildWebView = true;
        WebSettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
        mJSCallback = new JSCallback("2000", this);
        return coreWebView;
    }

    @Override
    public View create(Activity activity, View root, int id) {
        // Adopts a view from an inflated layout instead of constructing one. The id must refer to
        // a CoreWebView, or the assignment throws a cast error.
        coreWebView = root.findViewById(id);
        uChromeClient = new UChromeClient(hybridInterface);
        uWebViewClient = new UViewClient(hybridInterface);
        coreWebView.setWebChromeClient(uChromeClient);
        coreWebView.setWebViewClient(uWebViewClient);
        coreWebView.setDownloadListener(downloadListener);
        WebSettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
        mJSCallback = new JSCallback("2000", this);
        buildWebView = true;
        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {
        Log.e("homeWebViewEngine", "js====>" + url);
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String js) {
        if (coreWebView != null) {
            coreWebView.loadUrl(js);
        }
    }

    @Override
    public void callJs(String js, JSONObject params) {
        // Blank script names are ignored. A paused view is resumed before the call is handed to
        // WebStateCompat with the engine's JSCallback.
        if (coreWebView != null && !TextUtils.isEmpty(js)) {
            if (coreWebView.isPause()) {
                coreWebView.onResume();
            }
            WebStateCompat.callJS(coreWebView, js, params, mJSCallback);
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
    public void disposeWebView() {
        try {
            // History is cleared before destroy, and the field is set to null so every later
            // forwarding method does nothing. Exceptions from the view are only logged.
            if (coreWebView != null) {
                coreWebView.clearHistory();
                coreWebView.destroy();
                coreWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mJSCallback = null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setDisposeLoadAbout(boolean disposeLoadAbout) {

    }

    @Override
    public void reload() {
        if (coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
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
    public void onPageBack() {

    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }

    @Override
    public void pause() {
        // Sends the page a pause notice only when resume has run since the last pause or destroy.
        // The flag is then reset, so a repeated pause stays silent.
        if (mPause) {
            WebStateCompat.onPause(coreWebView, Boolean.FALSE, 2000, mJSCallback);
        }
        mPause = Boolean.FALSE;
        mResume = true;
    }

    @Override
    public void resume() {
        // uWebViewClient is read without a null check, so resume requires create to have run. The
        // page is told of the resume only once loading has finished. On API 29 and later, the view
        // also schedules a redraw 500 ms later.
        if (uWebViewClient.isPageFinished()) {
            WebStateCompat.onResume(coreWebView, Boolean.FALSE, mJSCallback);
            if (coreWebView != null && buildWebView && Build.VERSION.SDK_INT >= 29) {
                coreWebView.postInvalidateDelayed(500);
            }
        }
        mResume = true;
        // Arms the next pause to notify the page.
        mPause = Boolean.TRUE;
    }

    @Override
    public void destroy() {
        // Disarms pause notices without touching the view; disposeWebView does the actual
        // teardown.
        mPause = Boolean.FALSE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uChromeClient != null) {
            uChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routed to the same chrome client handler as onActivityResult.
     */
    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (uChromeClient != null) {
            uChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void pageEvent(String event) {
        // Events are dropped until the page has finished loading.
        if (coreWebView != null && uWebViewClient != null && uWebViewClient.isPageFinished()) {
            if (!mResume) {
                WebStateCompat.onResume(coreWebView, Boolean.TRUE, mJSCallback);
            }
            WebStateCompat.onPageEvent(coreWebView, event, mJSCallback);
        }
    }
}
