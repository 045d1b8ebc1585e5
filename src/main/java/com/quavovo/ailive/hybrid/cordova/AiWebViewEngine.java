/*
 * Implements MultipleWebViewEngine over a CoreWebView. createWebView builds the view once, wiring
 * in AiChromeClient, an AiViewClient carrying the Downloader given at construction, shared
 * settings and the CoreKit user agent; later calls return the same view. Most other methods
 * delegate to the view and do nothing, or return null or false, while it is absent. pause and
 * resume act only after the view client reports the page finished, and destroy and releaseWebView
 * tear the view down.
 */
package com.quavovo.ailive.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.WebLiveCompat;
import com.ralberen.CoreKit;
import com.quavovo.ailive.download.Downloader;
import com.quavovo.ailive.hybrid.client.AiChromeClient;
import com.quavovo.ailive.hybrid.client.AiViewClient;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class AiWebViewEngine implements MultipleWebViewEngine {

    private HybridInterface hybridInterface;
    private CoreWebView coreWebView;
    private AiViewClient rtcWebViewClient;
    private AiChromeClient rtcWebChromeClient;
    private Downloader downloader;

    /**
     * Fixed at construction, so together with the hash code it keeps getWebViewId the same for the
     * engine's whole life.
     */
    private long createTime = System.currentTimeMillis();
    private JSCallback jsCallback;

    public AiWebViewEngine(HybridInterface hybridInterface, Downloader downloader) {
        this.hybridInterface = hybridInterface;
        this.downloader = downloader;
        // Created with the engine itself; callJs sends page events through it.
        jsCallback = new JSCallback("2000", this);
    }

    @Override
    public View createWebView() {
        if (coreWebView == null) {
            // When the hybrid interface has no activity, the view is built on the context from
            // CoreKit.
            Activity activity = hybridInterface.getActivity();
            if (activity == null) {
                coreWebView = new CoreWebView(CoreKit.getContext());
            } else {
                coreWebView = new CoreWebView(activity);
            }
            rtcWebChromeClient = new AiChromeClient(hybridInterface);
            rtcWebViewClient = new AiViewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            // The downloader may be null, in which case AiViewClient leaves every request to its
            // parent.
            rtcWebViewClient.setDownloader(downloader);
            WebLiveCompat.settings(coreWebView, CoreKit.getUserAgent());
            coreWebView.getSettings().setJavaScriptEnabled(true);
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
        // Reads the view client, not the view. Before createWebView, or after destroy clears the
        // client, this is false, which also turns pause and resume into no-ops.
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
            WebStateCompat.onPause(coreWebView);
        }
    }

    @Override
    public void resume() {
        if (isPageFinished()) {
            WebStateCompat.onResume(coreWebView, true);
        }
    }

    @Override
    public void destroy() {
        // Clients are cleared here but coreWebView stays assigned; only releaseWebView nulls it,
        // which lets createWebView build a fresh view.
        if (coreWebView != null) {
            coreWebView.clearCache(true);
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
        }
        rtcWebChromeClient = null;
        rtcWebViewClient = null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void releaseWebView() {
        // Nulls coreWebView so that the next createWebView builds a new view with new clients; the
        // old client fields stay set until then.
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
