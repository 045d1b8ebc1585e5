/*
 * View client for the platform WebView that lets an optional Downloader answer resource requests
 * before LiveViewClient does.
 */
package com.quavovo.ailive.hybrid.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cytetor.live.hybrid.LiveViewClient;
import com.quavovo.ailive.download.Downloader;

import org.prisavex.framework.cordova.HybridInterface;

public class AiViewClient extends LiveViewClient {

    private Downloader downloader;

    public AiViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        if (downloader != null) {
            try {
                response = downloader.shouldInterceptRequest(view, request);
            } catch (Exception e) {
            }
        }
        if (response == null) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return response;
        }
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
