/*
 * Customizes the WebView client used by the hybrid engine. It adds a second dialing step for phone
 * links, hands bridge URLs to PluginManager, reports HTTP and load errors through ALSCompat and
 * asks the hybrid host to show an error view. It can also send resource requests through
 * WebResCompat first. The enableDNS flag is read once, when each client is built, so a change to
 * "app.httpdns" only affects clients created afterwards. Each override runs the SystemViewClient
 * behaviour either before or after its own work, and that order differs per method.
 */
package drl.arch.hybrid.cordova;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.HybridCompat;
import drl.arch.hybrid.api.AuthApi;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.WebErrorCompat;
import org.prisavex.framework.cordova.engine.SystemViewClient;
import org.prisavex.framework.dns.WebResCompat;
import org.prisavex.framework.util.StringCompat;

public class UViewClient extends SystemViewClient {
    /**
     * Read at field initialization, once per instance. With the default false,
     * shouldInterceptRequest never consults WebResCompat.
     */
    private boolean enableDNS = ConfigManager.getInstance().enableItem("app.httpdns", false);

    public UViewClient(HybridInterface imp) {
        super(imp);
    }


    @Override
    protected void makeCallPhone(String phoneNumber) {
        super.makeCallPhone(phoneNumber);
        // The superclass dials first. AuthApi.call2 then also runs with the host activity and the
        // same number, but only when a host is attached.
        if (hybridInterface != null) {
            AuthApi.call2(hybridInterface.getActivity(), phoneNumber);
        }
    }

    @Override
    protected boolean handleJSBridge(String url) {
        // Whether the URL counts as a bridge call is decided entirely by PluginManager;
        // hybridInterface is passed even when it is null.
        return PluginManager.handleJSBridge(url,hybridInterface);
    }

    @Override
    public boolean isPageFinished() {
        // When HybridCompat.fixWebViewLoad() is true, the page is always reported finished,
        // whatever loading state the superclass tracks.
        if (HybridCompat.fixWebViewLoad()) {
            return true;
        }
        return super.isPageFinished();
    }

    /**
     * 在页面加载期间，页面或者资源文件发生了http error
     * A component of a request page load resulted in an HTTP status code indicating an error.
     *
     * @param view           The WebView that is initiating the callback.
     * @param request        The originating request.
     * @param errorResponse  Information about the error occured.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        int statusCode = errorResponse.getStatusCode();
        L.i(TAG,"HttpError->code:", statusCode);
        L.i(TAG,"HttpError->url:", request.getUrl());
        L.i(TAG,"HttpError->ReasonPhrase:", errorResponse.getReasonPhrase());
        String mUrl = request.getUrl().toString();
        // The logging above happens for every HTTP error, but the status report is sent only for
        // URLs that ALSCompat.agree accepts.
        if (ALSCompat.agree(mUrl)) {
            // Stays null when the request carries no header map, and then the null is the last
            // part handed to StringCompat.string.
            String requestHeaders = null;
            if (request.getRequestHeaders() != null) {
                requestHeaders = StringCompat.string(" \n requestHeaders=", request.getRequestHeaders().toString());
            }
            String event = "HTTP.CODE";
            // The report joins the view's original URL with the failing resource URL, so a failed
            // sub-resource can be matched to the page that requested it.
            ALSCompat.reportHttpStatus(event, statusCode, StringCompat.string("WebView->Url=", view.getOriginalUrl(), "\n url=", mUrl,
                    " \n method=", request.getMethod(), " \n ReasonPhrase=", errorResponse.getReasonPhrase(), requestHeaders));
        }
        // The superclass is called last, after reporting, so it still sees every HTTP error
        // whether or not a report was sent.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * 网页加载错误
     *
     * @param webView     the webView
     * @param errorCode   int
     * @param description description
     * @param failingUrl  str
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // In this legacy overload the superclass runs first. Every error is logged and reported as
        // a "WebView" warning, but the host's error view appears only when
        // WebErrorCompat.isWebError judges it a page error.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        L.i(TAG,"onReceivedError:errorCode=", errorCode, ",description=", description, ",failingUrl=", failingUrl);
        String msg = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);
        ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", msg));
        boolean isWebError = WebErrorCompat.isWebError(webView, errorCode, description, failingUrl);
        if (hybridInterface != null && isWebError) {
            hybridInterface.showError(msg);
        }
    }

    /**
     * webView error callback for api23
     *
     * @param view    WebView
     * @param request WebResourceRequest
     * @param error   WebResourceError
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The superclass is never called in this overload. Error code and description are read
        // from WebResourceError only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String msg = StringCompat.string("errorCode=", error.getErrorCode(), "\ndescription=", error.getDescription(), "\nfailingUrl=", request.getUrl());
            L.i(TAG, StringCompat.string("-->onReceivedError->", msg));
            ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", msg));
            boolean isWebError = WebErrorCompat.isWebError(view, request, error);
            if (hybridInterface != null && isWebError) {
                hybridInterface.showError(msg);
            }
        } else {
            // Below API 23 the WebResourceError getters are not used, so the object itself is
            // turned into text and shown with no isWebError filter and no report.
            if (hybridInterface != null) {
                String msg = StringCompat.string("error=", error);
                hybridInterface.showError(msg);
            }
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Interception order: WebResCompat first when enabled, then the superclass whenever
        // WebResCompat returned null. Example: with enableDNS false, response stays null and every
        // request goes to super.
        WebResourceResponse response = null;
        if (enableDNS) {
            response = WebResCompat.shouldInterceptRequest(view, request);
        }
        if (response == null) {
            return super.shouldInterceptRequest(view, request);
        }

        return response;
    }
}
