/*
 * Base fragment for screens built around a web view: it stores an H5 app id and leaves running
 * JavaScript with JSON data, rebuilding and destroying the web view to subclasses.
 */
package drl.arch.hybrid.fragment;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.common.base.BaseFragment;

public abstract class WebViewFragment extends BaseFragment {
    private String h5appId;

    public String getH5appId() {
        return h5appId;
    }

    public void setH5appId(String h5appId) {
        this.h5appId = h5appId;
    }

    /**
     * 执行js
     *
     * @param js
     */
    public abstract void evaluateJavascript(final String js, final JSONObject data);

    /**
     * recreate webView
     */
    public abstract void onRebuildWebView();

    /**
     * webView 销毁
     */
    public abstract void onDestroyWebView();
}
