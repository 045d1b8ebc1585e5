/*
 * Adapts a CoreWebView to the MultipleWebViewEngine contract used by the hybrid layer.
 * createWebView builds the view lazily, only once, and wires in a LiveViewClient, a
 * LiveChromeClient, user-agent settings and a download listener. The other methods pass calls
 * through to that view, and they do nothing or return null or false until it exists. The
 * LiveViewClient also tracks page loading, and pause and resume act only after it reports the page
 * finished. destroy blanks the page and detaches the callbacks but keeps the view reference.
 */
package com.cytetor.live.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.LiveChromeClient;
import com.cytetor.live.hybrid.LiveViewClient;
import com.cytetor.live.hybrid.WebLiveCompat;
import com.ralberen.CoreKit;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class LiveWebViewEngine implements MultipleWebViewEngine {

    /**
     * Created by the first createWebView call and never cleared, so it stays non-null even after
     * destroy.
     */
    private CoreWebView coreWebView;

    private HybridInterface hybridInterface;

    /**
     * Kept as a field because isPageFinished reads its state; destroy sets it to null.
     */
    private LiveViewClient rtcWebViewClient;

    private LiveChromeClient rtcWebChromeClient;

    private JSCallback mJSCallback;

    /**
     * Construction time in milliseconds, joined with the hash code in getWebViewId.
     */
    private long createTime;

    private AppDownloadListener mDownloadListenerImpl;

    public LiveWebViewEngine(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
        // callJs goes through this callback, which holds a reference back to this engine.
        mJSCallback = new JSCallback("0", this);
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        // Built from the instance hash code and createTime, so the ID stays the same for the
        // engine's whole lifetime.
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
        // This guard makes repeated calls return the same view without wiring new clients.
        if (coreWebView == null) {
            Activity activity = hybridInterface.getActivity();
            // When no activity is available, the view is built on the context from CoreKit
            // instead.
            if (activity == null) {
                coreWebView = new CoreWebView(CoreKit.getContext());
            } else {
                coreWebView = new CoreWebView(activity);
            }
            rtcWebChromeClient = new LiveChromeClient(hybridInterface);
            rtcWebViewClient = new LiveViewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            WebLiveCompat.settings(coreWebView, CoreKit.getUserAgent());
            // The listener is built from a fresh activity lookup, not from the context chosen
            // above.
            mDownloadListenerImpl = DownloadCompat.buildDownloadListener(hybridInterface.getActivity());
            coreWebView.setDownloadListener(mDownloadListenerImpl);
        }
        return coreWebView;
    }

    @Override
    public void reset() {
        if (coreWebView != null) {
            coreWebView.reset();
        }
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
            // The script is handed to loadUrl, so no result comes back to the caller.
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
        // Needs createWebView to have run first, because coreWebView is used directly here.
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
        // Before the page finishes loading, or after destroy has cleared the client, this does
        // nothing.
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
    public boolean isPageFinished() {
        // False until createWebView creates the client, and false again after destroy.
        return rtcWebViewClient != null && rtcWebViewClient.isPageFinished();
    }

    @Override
    public void destroy() {
        try {
            if (coreWebView != null) {
                // Loading about:blank replaces the current page before its callbacks are detached.
                coreWebView.loadUrl("about:blank");
                coreWebView.setWebChromeClient(null);
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
            }
            rtcWebChromeClient = null;
            rtcWebViewClient = null;
        } catch (Exception e) {
            // Any exception is printed and swallowed, so destroy does not throw to its caller.
            e.printStackTrace();
        }
    }

    @Override
    public void releaseWebView() {

    }

    @Override
    public void dispose() {
        // do nothing
    }
}
