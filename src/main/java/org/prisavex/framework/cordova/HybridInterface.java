package org.prisavex.framework.cordova;

import android.app.Activity;

import com.ralberen.view.ToolbarHelper;

/**
 * Contract for a screen hosting web content: loading and error UI, its Activity, toolbar helper
 * and JS API, plus URL scheme prefixes.
 */
public interface HybridInterface {

    public static final String URL_TEL = "tel:";
    public static final String URL_WX = "weixin:";
    public static final String URL_HTTP = "http";

    void showLoading();

    void showError(String msg);

    void hideLoading();

    Activity getActivity();

    ToolbarHelper getToolBarHelper();

    ExposedJsApi getExposedJsApi();

}
