/*
 * Contract for a web view in the classroom that can be rebuilt. createWebView builds the view,
 * reset and releaseWebView let it be dropped and made again, and callJs sends string data to a
 * named JS handler.
 */
package org.prisavex.framework.cordova.engine;

import android.view.View;

import org.prisavex.framework.cordova.ExposedJsApi;

/**
 * 课堂里可重建的WebView(系统或X5)
 */
public interface MultipleWebViewEngine extends ExposedJsApi {

    View createWebView();

    void reset();

    void loadUrl(String url);

    void callJs(String handlerName, String data);

    String getUrl();

    void reload();

    void clearHistory();

    boolean canGoBack();

    void goBack();

    void pause();

    void resume();

    boolean isPageFinished();

    void destroy();

    void releaseWebView();
}
