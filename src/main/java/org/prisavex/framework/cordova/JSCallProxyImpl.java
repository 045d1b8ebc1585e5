package org.prisavex.framework.cordova;

import android.content.Context;
import android.webkit.WebView;

import org.prisavex.framework.util.StringCompat;

/**
 * 不一定所有实现的逻辑都要在这个类处理
 */

public class JSCallProxyImpl implements ExposedJsApi {

    private WebView mWebView;

    public JSCallProxyImpl(WebView webView) {
        mWebView = webView;
    }

    @Override
    public String getWebViewId() {
        // Joins the hash code and current milliseconds, so two calls on the same instance can
        // return different ids.
        return StringCompat.string(hashCode(), "-", System.currentTimeMillis());
    }

    @Override
    public void evaluateJavascript(String url) {
        WebView webView = mWebView;
        if (webView != null) {
            // The argument is handed to loadUrl unchanged.
            webView.loadUrl(url);
        }
    }

    @Override
    public Context getContext() {
        WebView webView = mWebView;
        if (webView != null) {
            return webView.getContext();
        }
        return null;
    }

    @Override
    public void dispose() {
        mWebView = null;
    }
}
