/*
 * OkHttp cookie jar that shares cookies with web pages. Response cookies are written into both the
 * platform WebView store and the smtt SDK store. Request cookies are read from only one of them,
 * chosen by CoreKit.isSmttWebView(), and parsed back into OkHttp cookies.
 */
package org.prisavex.framework.cookiejar;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralberen.CoreKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieHandler implements CookieJar {
    private CookieManager mCookieManager = CookieManager.getInstance();
    private com.tencent.smtt.sdk.CookieManager tbsManager = com.tencent.smtt.sdk.CookieManager.getInstance();


    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Enables cookie acceptance on the platform manager before writing, so setCookie is not
        // ignored.
        mCookieManager.setAcceptCookie(true);
        String urlString = url.toString();

        for (Cookie cookie : cookies) {
            mCookieManager.setCookie(urlString, cookie.toString());
            tbsManager.setCookie(urlString, cookie.toString());
        }


        // Below Lollipop, CookieSyncManager persists the cookies. From Lollipop on, flush is
        // called on both managers, so cookies are stored before a page asks for them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            mCookieManager.flush();
            tbsManager.flush();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookies;
        if (CoreKit.isSmttWebView()) {
            cookies = tbsManager.getCookie(urlString);
        } else {
            cookies = mCookieManager.getCookie(urlString);
        }

        // A null or empty cookie string gives an empty list. Otherwise the "a=1; b=2" form is
        // split on ';'. Each piece is parsed against the request URL, and pieces that fail to
        // parse are dropped.
        if (cookies != null && !cookies.isEmpty()) {
            String[] cookieHeaders = cookies.split(";");
            List<Cookie> cookieList = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookieList.add(cookie);
                }
            }
            return cookieList;
        }
        return Collections.emptyList();
    }
}
