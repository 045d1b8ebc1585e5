package org.prisavex.framework.cordova;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.util.StringCompat;

/**
 * Decides whether a WebView load error counts as a page error. One overload takes the legacy
 * error-callback arguments, the other takes WebResourceRequest and WebResourceError. Both ignore
 * favicon failures.
 */
public class WebErrorCompat {

    /**
     * 检查错误
     *
     * @see WebErrorCompat#isWebError(android.webkit.WebView, android.webkit.WebResourceRequest, android.webkit.WebResourceError)
     */
    public static boolean isWebError(WebView webView, int errorCode, String description, String failingUrl) {
        L.i("WebErrorCompat", StringCompat.string("INFO errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl));
        // Only errors for the view's current or original URL are considered. Failures of other
        // resources return false.
        if (TextUtils.equals(failingUrl, webView.getUrl())
                || TextUtils.equals(failingUrl, webView.getOriginalUrl())) {
            String error = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);
            boolean isNoneError = !TextUtils.isEmpty(error)
                    && error.indexOf("net::ERR_FILE_NOT_FOUND") > -1
                    && !failingUrl.endsWith("/undefined")
                    && !failingUrl.startsWith("file:///android_asset/webapp/");
            if (isNoneError == false) {
                // The test reduces to errorCode == -1. When isNoneError is false, such an error
                // returns false. Any other code, such as -2 on the current page URL, goes on to
                // return true.
                if (errorCode != -12 && errorCode == -1) {
                    return false;
                }
            }
            // Any remaining error counts unless the URL ends in "favicon.ico".
            return !failingUrl.endsWith("favicon.ico");
        }
        return false;
    }

    /**
     * 检查错误（WebResourceRequest 版本）
     */
    public static boolean isWebError(WebView webView, WebResourceRequest request, WebResourceError error) {
        final int errorCode = error.getErrorCode();
        final CharSequence desp = error.getDescription();
        Uri uri = request.getUrl();
        String url = uri.toString();
        boolean isNoneError = !TextUtils.isEmpty(desp)
                && desp.toString().indexOf("net::ERR_FILE_NOT_FOUND") > -1
                && !url.endsWith("/undefined")
                && !url.startsWith("file:///android_asset/webapp")
                && !url.startsWith("file:///")
                ;
        // Besides errors on the current or original URL, this overload also accepts code -5 and
        // isNoneError cases for other URLs.
        if (TextUtils.equals(url, webView.getUrl())
                || TextUtils.equals(url, webView.getOriginalUrl())
                || errorCode == -5
                || isNoneError) {
            final int currentErrorCode = error.getErrorCode();
            // Reduces to code -1 without isNoneError, which returns false. For example, code -5 on
            // an image URL passes through and returns true.
            if (currentErrorCode != -12 && currentErrorCode == -1 && currentErrorCode != -2 && !isNoneError) {
                return false;
            }
            return !uri.toString().endsWith("favicon.ico");
        }
        return false;
    }
}
