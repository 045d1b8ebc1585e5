/*
 * Adapts the web engine's client callbacks for a hybrid page and hands most work to a
 * HybridInterface host and helper classes. Bridge URLs go to PluginManager, and phone-call URLs
 * also go to AuthApi.call2. HTTP and load errors are reported to ALSCompat, and X5ErrorCompat
 * decides whether the host shows them. When the "app.httpdns" config flag was on at construction,
 * requests first go through TbsWebResCompat before the superclass handles them.
 */
package drl.arch.hybrid.cordova.smtt;

import android.os.Build;

import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.HybridCompat;
import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.cordova.PluginManager;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.TTViewClient;
import org.prisavex.framework.dns.TbsWebResCompat;
import org.prisavex.framework.util.StringCompat;

public class X5ViewClient extends TTViewClient {
    /**
     * Read once in the constructor with a default of false, so later config changes do not affect
     * an existing client.
     */
    private boolean enableDNS;

    public X5ViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
        enableDNS=ConfigManager.getInstance().enableItem("app.httpdns",false);
    }

    @Override
    protected boolean handleJSBridge(String url) {
        // The boolean from PluginManager goes back unchanged, so it alone decides whether this URL
        // counts as handled.
        return PluginManager.handleJSBridge(url,hybridInterface);
    }

    @Override
    protected void makeCallPhone(String url) {
        // The superclass runs first; AuthApi.call2 then gets the same URL, but only while a host
        // is attached.
        super.makeCallPhone(url);
        if (hybridInterface!=null) {
            AuthApi.call2(hybridInterface.getActivity(), url);
        }
    }

    @Override
    public boolean isPageFinished() {
        // While HybridCompat.fixWebViewLoad() is true, the page is reported as finished whatever
        // state the superclass tracks.
        if (HybridCompat.fixWebViewLoad()) {
            return true;
        }
        return super.isPageFinished();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        int errorCode=errorResponse.getStatusCode();
        L.i(TAG, "HttpError->code:", errorCode);
        L.i(TAG, "HttpError->url:", request.getUrl());
        L.i(TAG, "HttpError->ReasonPhrase:", errorResponse.getReasonPhrase());
        // Only failing URLs that ALSCompat.agree accepts are reported; the message pairs the
        // WebView's original URL with the failing request URL.
        String errorUrl=request.getUrl().toString();
        if (ALSCompat.agree(errorUrl)) {
            String errorMessage= StringCompat.string(
                    "WebView->Url=",view.getOriginalUrl(),
                    "\n url=",errorUrl,
                    "\n ReasonPhrase=",errorResponse.getReasonPhrase());
            ALSCompat.reportHttpStatus("HTTP.CODE", errorCode, errorMessage);
        }
        // The superclass is called whether or not the status was reported.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error here is reported as a warning event, but the host shows it only if
        // X5ErrorCompat.isWebError accepts it.
        super.onReceivedError(view, errorCode, description, failingUrl);
        L.i(TAG, "onReceivedError:errorCode=",errorCode,",description=",description,",failingUrl=",failingUrl);
        String errorMessage= StringCompat.string(
                "errorCode=",errorCode,
                "\ndescription=",description,
                "\nfailingUrl=",failingUrl);
        ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView",errorMessage));
        boolean isShowErr=X5ErrorCompat.isWebError(view, errorCode, description, failingUrl);
        if(hybridInterface!=null){
            if(isShowErr){
                hybridInterface.showError(errorMessage);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // From API 23 (M) the code and description come from the error object and go through the
        // same filtering. Below that, nothing is reported or filtered, and any attached host shows
        // a message built from the error object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String errorMessage=StringCompat.string("errorCode=",error.getErrorCode(),
                    "\ndescription=",error.getDescription(),
                    "\nfailingUrl=",request.getUrl()
            );
            L.i(TAG, StringCompat.string("-->onReceivedError->",errorMessage));
            ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView",errorMessage));
            boolean isShowErr=X5ErrorCompat.isWebError(view, request,error);
            if(hybridInterface!=null){
                if(isShowErr){
                    hybridInterface.showError(errorMessage);
                }
            }
        }else{
            if(hybridInterface!=null){
                String errorMessage=StringCompat.string("error=",error);
                hybridInterface.showError(errorMessage);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Null means "not intercepted", so when DNS is disabled or TbsWebResCompat returns null,
        // the superclass decides instead. With enableDNS false, for example, the result is simply
        // super.shouldInterceptRequest.
        WebResourceResponse webResourceResponse=null;
        if(enableDNS) {
            webResourceResponse = TbsWebResCompat.shouldInterceptRequest(webView, request);
        }
        if(webResourceResponse==null) {
            webResourceResponse = super.shouldInterceptRequest(webView, request);
        }
        return webResourceResponse;
    }
}
