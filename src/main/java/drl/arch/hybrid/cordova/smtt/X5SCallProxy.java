/*
 * Wraps a bare X5 WebView as an ExposedJsApi so a JSCallback can be built for it. Scripts are sent
 * through loadUrl, and after dispose every call does nothing or returns null.
 */
package drl.arch.hybrid.cordova.smtt;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.util.StringCompat;

public class X5SCallProxy implements ExposedJsApi {

    private WebView mWebView;

    public X5SCallProxy(WebView webView) {
        mWebView = webView;
    }


    @Override
    public String getWebViewId() {
        // The time is read on every call, so the id differs between calls even on one proxy.
        return StringCompat.string(hashCode(),"-",System.currentTimeMillis());
    }

    @Override
    public void evaluateJavascript(String jsUrl) {
        if (mWebView != null) {
            mWebView.loadUrl(jsUrl);
        }
    }

    @Override
    public Context getContext() {
        if (mWebView != null) {
            return mWebView.getContext();
        }
        return null;
    }

    @Override
    public void dispose() {
        mWebView = null;
    }
}
