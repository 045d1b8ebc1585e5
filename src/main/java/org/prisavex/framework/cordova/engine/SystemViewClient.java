/*
 * Routes the platform WebView's navigations. Bridge URLs go to handleJSBridge, URL_TEL links to
 * makeCallPhone and URL_WX links to an external ACTION_VIEW activity; any other URL loads
 * normally. It also tracks whether the current page has finished loading, and hides the host's
 * loading indicator when it has.
 */
package org.prisavex.framework.cordova.engine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.cordova.HybridInterface;

/**
 * 系统WebView的WebViewClient: JS桥的url、tel:、weixin: 链接和加载状态
 */
public class SystemViewClient extends WebViewClient {
    protected final String TAG = getClass().getSimpleName();
    protected HybridInterface hybridInterface;
    private boolean pageFinished = false;

    public SystemViewClient(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
    }

    public HybridInterface getHybridInterface() {
        return hybridInterface;
    }

    /**
     * A bridge call sent by navigation; true when it was one.
     */
    protected boolean handleJSBridge(String url) {
        // Subclasses override this. The base claims nothing, so every URL falls through to the
        // scheme checks.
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
        // The request overload hands its URL to the string overload, so both platform entry points
        // share one routing path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        // The bridge check runs first, so a bridge URL is never loaded or treated as a link.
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
            // True even when no app handles the link, so the WebView never tries to load that
            // scheme itself.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset at every start, so isPageFinished reads false during a reload or new navigation
        // until onPageFinished runs.
        pageFinished = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageFinished = true;
        super.onPageFinished(view, url);
        // The interface may be null, so hiding the indicator is skipped when there is no host.
        if (hybridInterface != null) {
            hybridInterface.hideLoading();
        }
    }
}
