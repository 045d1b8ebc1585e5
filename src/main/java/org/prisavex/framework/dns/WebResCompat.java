/*
 * Serves a WebView's GET requests from an OkHttp call. fetch filters and runs the request, and the
 * helpers turn the okhttp Response into the MIME type, encoding, reason phrase and header map that
 * a WebResourceResponse needs. TbsWebResCompat shares fetch and these helpers for X5.
 */
package org.prisavex.framework.dns;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralberen.remote.RetrofitCompat;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the GET requests of a system WebView through the app's OkHttp client (and so its Dns);
 * null lets the WebView load the request itself.
 */
public class WebResCompat {

    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Response response = fetch(request.getMethod(), request.getUrl(), request.getRequestHeaders());
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        MediaType type = body.contentType();
        return new WebResourceResponse(mimeType(type), encoding(type), response.code(),
                reason(response), headers(response), body.byteStream());
    }

    static Response fetch(String method, Uri url, Map<String, String> headers) {
        // Only a GET over http or https is fetched. Any other method, any other scheme, or a null
        // URL returns null.
        if (url == null || !"GET".equalsIgnoreCase(method)) {
            return null;
        }
        String scheme = url.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url.toString());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // header replaces an earlier value of the same name, so each header from the
                    // WebView is sent once.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            Response response = RetrofitCompat.buildOKHttpClient().newCall(builder.build()).execute();
            // A response with no body, or a redirect, is closed to free its connection, and null
            // is returned so the WebView loads that request itself.
            if (response.body() == null || response.isRedirect()) {
                response.close();
                return null;
            }
            return response;
        } catch (Exception e) {
            // Any failure, such as a network error or a URL OkHttp rejects, gives null, and the
            // WebView then loads the request by its own means.
            return null;
        }
    }

    static String mimeType(MediaType type) {
        // Without a content type, text/html is assumed. Parameters are dropped, so "text/css;
        // charset=utf-8" gives "text/css".
        return type == null ? "text/html" : type.type() + "/" + type.subtype();
    }

    static String encoding(MediaType type) {
        // When there is no content type, or it names no charset, the encoding falls back to utf-8.
        return type == null || type.charset() == null ? "utf-8" : type.charset().name();
    }

    static String reason(Response response) {
        // An empty message becomes "OK", since WebResourceResponse needs a reason phrase that is
        // not empty.
        return TextUtils.isEmpty(response.message()) ? "OK" : response.message();
    }

    static Map<String, String> headers(Response response) {
        Map<String, String> map = new HashMap<>();
        for (String name : response.headers().names()) {
            // header(name) returns the last value, so a header sent several times keeps only its
            // last value in the map.
            map.put(name, response.header(name));
        }
        return map;
    }
}
