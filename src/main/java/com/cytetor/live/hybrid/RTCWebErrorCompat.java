/*
 * Decides whether a WebView load error should be shown: only errors for the page's own current or
 * original URL count, and favicon requests are ignored. One overload takes the request objects and
 * the other takes a code, description and URL.
 */
package com.cytetor.live.hybrid;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RTCWebErrorCompat {

    public static boolean isError(WebView view,  WebResourceRequest request, final WebResourceError error) {
        Uri url=request.getUrl();
        String urlStr=url.toString();
        // Subresources such as images or scripts, whose URL differs from both page URLs, return
        // false.
        if (urlStr != null && !urlStr.equals(view.getUrl()) && !urlStr.equals(view.getOriginalUrl())) {
            return false;
        }

        if (error.getErrorCode() == -1) {//ERROR_UNKNOWN
            return false;
        }

        if (url.toString().endsWith("favicon.ico")) {
            return false;
        }

        return true;
    }

    public static boolean isError(WebView view, int error_code, final String description, final String failingUrl) {
        if (failingUrl != null && !failingUrl.equals(view.getUrl()) &&
                !failingUrl.equals(view.getOriginalUrl())) {
            return false;
        }

        if (failingUrl.endsWith("favicon.ico")) {
            return false;
        }

        // This is true for every code except ERROR_UNKNOWN.
        return  (error_code == WebViewClient.ERROR_BAD_URL || error_code != WebViewClient.ERROR_UNKNOWN);
    }

}
