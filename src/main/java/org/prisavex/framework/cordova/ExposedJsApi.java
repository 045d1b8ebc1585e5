/*
 * Disposable handle for identifying a WebView, sending it script URLs and getting its Context.
 */
package org.prisavex.framework.cordova;

import android.content.Context;

import org.prisavex.framework.disposable.Disposable;

/**
 * 提供了WebView相关的api
 */
public interface ExposedJsApi extends Disposable {
    String getWebViewId();

    void evaluateJavascript(String url);

    Context getContext();
}
