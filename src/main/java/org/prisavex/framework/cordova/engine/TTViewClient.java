/*
 * X5 counterpart of SystemViewClient with the same order of routing: the bridge first, then
 * URL_TEL to makeCallPhone, then URL_WX to an external ACTION_VIEW activity, and everything else
 * loads normally. pageFinished is cleared when a page starts and set when it finishes, and at that
 * point the host's loading indicator is hidden.
 */
package org.prisavex.framework.cordova.engine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ralberen.kernel.util.L;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.prisavex.framework.cordova.HybridInterface;

/**
 * X5 WebView的WebViewClient: JS桥的url、tel:、weixin: 链接和加载状态
 */
public class TTViewClient extends WebViewClient {
    protected final String TAG = getClass().getSimpleName();
    protected HybridInterface hybridInterface;
    private boolean pageFinished = false;

    public TTViewClient(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
    }

    public HybridInterface getHybridInterface() {
        return hybridInterface;
    }

    /**
     * Subclasses override this to claim bridge URLs. The base returns false, so routing moves on
     * to the scheme checks.
     */
    protected boolean handleJSBridge(String url) {
        return false;
    }

    protected void makeCallPhone(String url) {
        L.i(TAG, "makeCallPhone->", url);
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The X5 request overload reduces the request to its URL string, so both callbacks share
        // the routing below.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        // The bridge is checked before the schemes, so a bridge URL is never loaded.
        if (handleJSBridge(url)) {
            return true;
        }
        if (url.startsWith(HybridInterface.URL_TEL)) {
            makeCallPhone(url);
            return true;
        }
        if (url.startsWith(HybridInterface.URL_WX)) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                L.e(TAG, e);
            }
            // The link is claimed even when no app can open it, so X5 never tries to load it as a
            // page.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cleared at each navigation start, so isPageFinished stays false until this page's
        // onPageFinished.
        pageFinished = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageFinished = true;
        super.onPageFinished(view, url);
        if (hybridInterface != null) {
            hybridInterface.hideLoading();
        }
    }
}
