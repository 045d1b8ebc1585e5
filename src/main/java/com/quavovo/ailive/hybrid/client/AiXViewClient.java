/*
 * View client for the com.tencent.smtt WebView that lets an optional Downloader answer resource
 * requests before LiveXVIewClient does.
 */
package com.quavovo.ailive.hybrid.client;

import com.cytetor.live.hybrid.smtt.LiveXVIewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.ailive.download.Downloader;

import org.prisavex.framework.cordova.HybridInterface;

public class AiXViewClient extends LiveXVIewClient {

    private Downloader downloader;

    public AiXViewClient(HybridInterface hybridInterface) {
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
