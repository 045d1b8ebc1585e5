/*
 * Decides whether a load error reported by X5 should count as a page error rather than a failed
 * sub-resource. Both overloads return false for favicon.ico and for code -1 unless a file is
 * missing. The first looks only at errors on the current or original URL. The second takes the URL
 * from the request and also accepts some codes and missing files.
 */
package drl.arch.hybrid.cordova.smtt;

import android.net.Uri;
import android.text.TextUtils;

import com.ralberen.kernel.util.L;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import org.prisavex.framework.util.StringCompat;

public class X5ErrorCompat {
    public static boolean isWebError(WebView webView, int errorCode, String desc, String failingUrl) {
        L.i("WebErrorCompat", StringCompat.string("INFO errorCode=", errorCode, "\ndescription=", desc, "\nfailingUrl=", failingUrl));
        // Errors on any other URL, such as a sub-resource, are never page errors in this overload.
        if (TextUtils.equals(failingUrl, webView.getUrl()) || TextUtils.equals(failingUrl, webView.getOriginalUrl())) {
            String errorInfo = StringCompat.string("errorCode=", errorCode, "\ndescription=", desc, "\nfailingUrl=", failingUrl);
            boolean fileNotFound = false;
            if (!TextUtils.isEmpty(errorInfo) && errorInfo.indexOf("net::ERR_FILE_NOT_FOUND") > -1
                    && !failingUrl.endsWith("/undefined")
                    && !failingUrl.startsWith("file:///android_asset/webapp/")
            ) {
                fileNotFound = true;
            }

            // ERROR_UNKNOWN(-1) 且非文件缺失时不视为页面错误
            if (!fileNotFound && errorCode != -12 && errorCode == -1 && errorCode != -2) {
                // The combined condition holds only when errorCode is -1 and no file is missing.
                // Example: a current-URL error with code -1 returns false here.
                return false;
            }
            return !failingUrl.endsWith("favicon.ico");
        }
        return false;
    }

    public static boolean isWebError(WebView webView, WebResourceRequest request, WebResourceError errorResponse) {
        int errorCode = errorResponse.getErrorCode();
        CharSequence description = errorResponse.getDescription();
        String failingUrl;

        Uri uri = request.getUrl();
        failingUrl = uri.toString();
        boolean fileNotFound = false;
        if (!TextUtils.isEmpty(description)
        ) {
            if (description.toString().indexOf("net::ERR_FILE_NOT_FOUND") > -1) {
                fileNotFound = true;
                if (failingUrl.endsWith("/undefined")) {
                    fileNotFound = false;
                } else if (failingUrl.startsWith("file:///android_asset/webapp")) {
                    fileNotFound = false;
                } else if (failingUrl.startsWith("file:///")) {
                    fileNotFound = false;
                }
            } else if (description.equals("net::net::<unknown>")
                    && errorCode == -1) {
                if (!failingUrl.endsWith("/undefined")) {
                    String lowFailingUrl = failingUrl.toLowerCase();
                    if (!lowFailingUrl.endsWith(".mp3")
                            && !lowFailingUrl.endsWith(".mp4")
                            && !lowFailingUrl.endsWith(".jpg")
                            && !lowFailingUrl.endsWith(".jpeg")
                            && !lowFailingUrl.endsWith(".png")
                    ) {
                        //非音视频及图片地址
                        return true;
                    }
                }
            }
        }

        String webUrl = webView.getUrl();
        String webOriginalUrl = webView.getOriginalUrl();
        // A failure reaches the checks below if it is on the current or original URL, has code -5
        // or -2, or is a missing file.
        if (TextUtils.equals(failingUrl, webUrl)
                || TextUtils.equals(failingUrl, webOriginalUrl)
                || errorCode == -5
                || errorCode == -2
                || fileNotFound
        ) {
            // ERROR_UNKNOWN(-1) 且非文件缺失时不视为页面错误
            if (errorCode != -12 && errorCode == -1 && errorCode != -2 && !fileNotFound) {
                return false;
            }
            return !uri.toString().endsWith("favicon.ico");
        }
        return false;
    }

}
