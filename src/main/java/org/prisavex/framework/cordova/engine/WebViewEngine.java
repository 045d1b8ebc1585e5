/*
 * Contract for the web view of a single page. create builds a view or binds one from a layout,
 * loadUrl and callJs drive the page, and pause, resume and destroy follow the activity. The host
 * forwards activity results through onActivityResult and onActivityResultAboveL so file pickers
 * get their answer.
 */
package org.prisavex.framework.cordova.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.prisavex.framework.cordova.ExposedJsApi;

/**
 * 一个页面的WebView(系统或X5)
 */
public interface WebViewEngine extends ExposedJsApi {

    View create(Activity activity);

    /**
     * Uses the web view with id resID that the activity's layout already holds.
     */
    View create(Activity activity, View parent, int resID);

    void setDisposeLoadAbout(boolean disposeAbout);

    void pageEvent(String event);

    void loadUrl(String url);

    /**
     * Takes a JSONObject, while MultipleWebViewEngine.callJs takes a String.
     */
    void callJs(String handlerName, JSONObject params);

    String getUrl();

    void reload();

    void clearHistory();

    boolean canGoBack();

    void goBack();

    void onPageBack();

    void pause();

    void resume();

    void destroy();

    void disposeWebView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResultAboveL(int requestCode, int resultCode, Intent data);
}
