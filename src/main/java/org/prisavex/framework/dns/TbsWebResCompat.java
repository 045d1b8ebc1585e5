/*
 * Builds an X5 WebResourceResponse from WebResCompat.fetch and reuses its MIME, charset, reason
 * and header helpers. A null result hands the request back to the X5 WebView.
 */
package org.prisavex.framework.dns;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebResCompat for the Tencent X5 WebView.
 */
public class TbsWebResCompat {

    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Response response = WebResCompat.fetch(request.getMethod(), request.getUrl(), request.getRequestHeaders());
        if (response == null) {
            return null;
        }
        // fetch rejects responses without a body, so the body is not null here.
        ResponseBody body = response.body();
        MediaType type = body.contentType();
        // The open body stream is handed to the WebView, which reads from it.
        return new WebResourceResponse(WebResCompat.mimeType(type), WebResCompat.encoding(type), response.code(),
                WebResCompat.reason(response), WebResCompat.headers(response), body.byteStream());
    }
}
