/*
 * WebView client for live pages that hands bridge URLs to JSBridgeLive, reports load errors, and
 * serves requests from preloaded resources first. It then optionally tries WebResCompat and falls
 * back to default handling. Whether WebResCompat is tried comes from the "app.rtc.httpdns" config
 * item, defaulting to false.
 */
package com.cytetor.live.hybrid;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.preloading.PreloadingManager;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.UViewClient;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.dns.WebResCompat;
import org.prisavex.framework.util.StringCompat;

public class LiveViewClient extends UViewClient {
    private boolean enableRtcDNS;

    public LiveViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
        // The item is read once per instance, so a config change only affects clients created
        // afterward.
        this.enableRtcDNS = ConfigManager.getInstance().enableItem("app.rtc.httpdns", false);
    }

    @Override
    protected boolean handleJSBridge(String url) {
        return JSBridgeLive.handleJSBridge(url, this.hybridInterface);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // On API 23 and up, the code, description and URL are logged and reported as a warning,
        // but only errors RTCWebErrorCompat.isError accepts are shown. Below that level every
        // error is shown, using its string form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String desc = StringCompat.string("errorCode=", error.getErrorCode(), "\ndescription=", error.getDescription(), "\nfailingUrl=", request.getUrl());
            L.i(TAG, new String[]{"-->onReceivedError->", desc});
            ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", desc));
            boolean showError = RTCWebErrorCompat.isError(view, request, error);
            if (hybridInterface != null && showError) {
                hybridInterface.showError(desc);
            }
        } else {
            if (hybridInterface != null) {
                String desc = StringCompat.string("error=", error);
                hybridInterface.showError(desc);
            }
        }

        if (error != null) {
            L.i(TAG, new String[]{"onReceivedError ", error.toString()});
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        //先捞取本地
        WebResourceResponse response = PreloadingManager.getInstance().shouldInterceptRequest(request);
        // Order matters: a preloaded local copy wins, then the DNS path when enabled, and only a
        // null from both reaches the superclass.
        if (response != null) return response;

        // 检查是否开启DNS请求
        if (this.enableRtcDNS) {
            response = WebResCompat.shouldInterceptRequest(view, request);
        }

        if (response == null) return super.shouldInterceptRequest(view, request);

        return response;
    }
}
