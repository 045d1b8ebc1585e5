/*
 * Wraps a com.tencent.smtt.sdk WebView in the MultipleWebViewEngine contract. createWebView builds
 * the view lazily, only once, with a LiveXVIewClient, a LiveXChromeClient, LiveXWebCompat settings
 * and a download listener. The other methods pass calls through to that view and do nothing while
 * it is absent. pause and resume act only once the view client reports the page finished, and they
 * notify the page through the JS callback via WebStateCompat. destroy detaches every callback and
 * destroys the view; reset, releaseWebView and dispose are empty.
 */
package com.cytetor.live.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.smtt.LiveXChromeClient;
import com.cytetor.live.hybrid.smtt.LiveXVIewClient;
import com.cytetor.live.hybrid.smtt.LiveXWebCompat;
import com.ralberen.CoreKit;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class LiveXWebViewEngine implements MultipleWebViewEngine {

    /**
     * Set on the first createWebView call and not cleared by destroy.
     */
    private WebView coreWebView;

    private HybridInterface hybridInterface;

    private LiveXVIewClient rtcWebViewClient;

    private LiveXChromeClient rtcWebChromeClient;

    private JSCallback mJSCallback;

    private long createTime;

    private AppDownloadListener mDownloadListenerImpl;

    public LiveXWebViewEngine(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
        // callJs and the pause and resume notices all go through this callback.
        mJSCallback = new JSCallback("0", this);
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public void callJs(String nameSpace, String command) {
        if (mJSCallback != null) {
            mJSCallback.applyHandlerName(nameSpace, command);
        }
    }

    @Override
    public View createWebView() {
        // Repeated calls return the existing view without wiring new clients.
        if (coreWebView == null) {
            Activity activity = hybridInterface.getActivity();
            if (activity == null) {
                // With no activity, the view falls back to the context from CoreKit.
                coreWebView = new WebView(CoreKit.getContext());
            } else {
                coreWebView = new WebView(activity);
            }
            rtcWebChromeClient = new LiveXChromeClient(hybridInterface);
            rtcWebViewClient = new LiveXVIewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            LiveXWebCompat.settings(coreWebView, CoreKit.getUserAgent());
            // The listener uses a fresh activity lookup, which may differ from the context chosen
            // above.
            mDownloadListenerImpl = DownloadCompat.buildDownloadListener(hybridInterface.getActivity());
            coreWebView.setDownloadListener(mDownloadListenerImpl);
        }
        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String javascript) {
        if (coreWebView != null) {
            // The script is passed to loadUrl, so the caller gets no return value.
            coreWebView.loadUrl(javascript);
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
        // Assumes createWebView has already run, because the view is used without a check.
        coreWebView.reload();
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

    @Override
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    @Override
    public void pause() {
        if (isPageFinished()) {
            // Only the page is notified through the JS callback; the view itself is not paused
            // here.
            WebStateCompat.onPause(mJSCallback);
        }
    }

    @Override
    public void resume() {
        if (isPageFinished()) {
            if (coreWebView != null) {
                // The view is resumed first, then the page is told through the JS callback.
                coreWebView.onResume();
            }
            WebStateCompat.onResume(mJSCallback);
        }
    }

    @Override
    public boolean isPageFinished() {
        // False before createWebView and after destroy, which turns pause and resume into no-ops.
        return rtcWebViewClient != null && rtcWebViewClient.isPageFinished();
    }

    @Override
    public void destroy() {
        try {
            if (coreWebView != null) {
                coreWebView.loadUrl("about:blank");
                coreWebView.setWebChromeClient(null);
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
                // Child views are removed and the view is destroyed after its clients are cleared;
                // the field still points at the destroyed view, so createWebView would return it.
                coreWebView.removeAllViews();
                coreWebView.destroy();
            }
            rtcWebChromeClient = null;
            rtcWebViewClient = null;
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so destroy does not throw.
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void releaseWebView() {

    }

    @Override
    public void dispose() {
        // do nothing
    }
}
