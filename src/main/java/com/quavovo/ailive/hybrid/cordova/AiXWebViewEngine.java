/*
 * Implements MultipleWebViewEngine over the com.tencent.smtt WebView, in the same way as the
 * platform engine. createWebView builds the view once with AiXChromeClient, an AiXViewClient
 * carrying the Downloader, and shared settings with the CoreKit user agent, and later calls reuse
 * it. Other methods delegate to the view and do nothing, or return null or false, while it is
 * absent. pause and resume go through the JSCallback, resume also calls the view's onResume, and
 * both destroy and releaseWebView null the view.
 */
package com.quavovo.ailive.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.smtt.LiveXWebCompat;
import com.ralberen.CoreKit;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.ailive.download.Downloader;
import com.quavovo.ailive.hybrid.client.AiXChromeClient;
import com.quavovo.ailive.hybrid.client.AiXViewClient;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class AiXWebViewEngine implements MultipleWebViewEngine {

    private HybridInterface hybridInterface;
    private WebView coreWebView;
    private AiXViewClient rtcWebViewClient;
    private AiXChromeClient rtcWebChromeClient;
    private Downloader downloader;

    /**
     * Set once at construction and combined with the hash code in getWebViewId.
     */
    private long createTime = System.currentTimeMillis();
    private JSCallback jsCallback;

    public AiXWebViewEngine(HybridInterface hybridInterface, Downloader downloader) {
        this.hybridInterface = hybridInterface;
        this.downloader = downloader;
        // Created with the engine itself; callJs, pause and resume all pass through it.
        jsCallback = new JSCallback("2000", this);
    }

    @Override
    public View createWebView() {
        if (coreWebView == null) {
            Activity activity = hybridInterface.getActivity();
            // Falls back to the CoreKit context when the hybrid interface has no activity.
            if (activity == null) {
                coreWebView = new WebView(CoreKit.getContext());
            } else {
                coreWebView = new WebView(activity);
            }
            rtcWebChromeClient = new AiXChromeClient(hybridInterface);
            rtcWebViewClient = new AiXViewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            rtcWebViewClient.setDownloader(downloader);
            // Unlike the platform engine, no setting is applied here beyond
            // LiveXWebCompat.settings.
            LiveXWebCompat.settings(coreWebView, CoreKit.getUserAgent());
        }
        return coreWebView;
    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(), "_", createTime);
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String url) {
        // The string is handed to the view's loadUrl unchanged.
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
    public void callJs(String event, String data) {
        if (jsCallback != null) {
            jsCallback.applyHandlerName(event, data);
        }
    }

    @Override
    public void reset() {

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
    public boolean isPageFinished() {
        // Before createWebView, or after destroy, the client field is null, so this returns false
        // and pause and resume do nothing.
        if (rtcWebViewClient != null) {
            return rtcWebViewClient.isPageFinished();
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
            // Passes the JSCallback rather than the view, while resume below also resumes the view
            // directly.
            WebStateCompat.onPause(jsCallback);
        }
    }

    @Override
    public void resume() {
        if (isPageFinished()) {
            if (coreWebView != null) {
                coreWebView.onResume();
            }
            WebStateCompat.onResume(jsCallback);
        }
    }

    @Override
    public void destroy() {
        if (coreWebView != null) {
            coreWebView.clearCache(true);
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
            // Unlike the platform engine, destroy nulls the view, so a later createWebView builds
            // a new one.
            coreWebView = null;
        }
        rtcWebChromeClient = null;
        rtcWebViewClient = null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void releaseWebView() {
        // Same teardown as destroy in a different order, except that the client fields are kept.
        if (coreWebView != null) {
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.clearCache(true);
            coreWebView.destroy();
            coreWebView = null;
        }
    }
}
