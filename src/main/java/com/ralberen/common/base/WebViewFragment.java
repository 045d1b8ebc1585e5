/*
 * Abstract fragment that stores an h5appId string and requires subclasses to destroy and rebuild
 * their web view and to run JavaScript with JSONObject arguments.
 */
package com.ralberen.common.base;

import com.alibaba.fastjson.JSONObject;

public abstract class WebViewFragment extends BaseFragment {
    private String h5appId;

    public String getH5appId() {
        return h5appId;
    }

    public void setH5appId(String h5appId) {
        this.h5appId = h5appId;
    }

    public abstract void onDestroyWebView();
   public abstract void onRebuildWebView();
   public abstract void evaluateJavascript(String method, final JSONObject args);
}
