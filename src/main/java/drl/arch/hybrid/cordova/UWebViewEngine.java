/*
 * Implements the framework's WebViewEngine on a CoreWebView. create builds the view, or looks it
 * up, once, and wires in the UViewClient, UChromeClient, download listener, web settings and a
 * JSCallback; later calls delegate to that view. Navigation methods do nothing, or return null or
 * false, until create has run and again after disposeWebView, because they all check coreWebView
 * first. pause, resume and onPageBack reach the page as JS handler calls through WebStateCompat
 * and the shared JSCallback. disposeWebView drops every reference, so a later create builds a
 * fresh view, but without the download listener that dispose cleared.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class UWebViewEngine implements WebViewEngine {
    private CoreWebView coreWebView;
    /**
     * Set once in the constructor and combined with hashCode in getWebViewId.
     */
    private long createTime;
    /**
     * When true, disposeWebView also removes the view from its parent; it is changed through
     * setDisposeLoadAbout.
     */
    private boolean disposeAbout = true;
    String TAG = UWebViewEngine.class.getSimpleName();
    private UViewClient mWebViewClientImpl;
    private UChromeClient mWebChromeClientImpl;

    private Activity mActivity;
    /**
     * Records that pause ran, so that resume only notifies the page after a real pause.
     */
    private boolean mPause = false;

    private AppDownloadListener downloadListener;
    private JSCallback mJSCallback;
    private HybridInterface hybridInterface;

    public UWebViewEngine(HybridInterface hybridInterface, AppDownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        // Example: a hashCode of 12345 and a createTime of 1000 give "12345-1000".
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public View create(Activity act) {
        this.mActivity = act;
        return initWebView();
    }

    @Override
    public View create(Activity act, View v, int resID) {
        this.mActivity = act;
        return initWebView(v, resID);
    }

    @Override
    public void setDisposeLoadAbout(boolean flag) {
        disposeAbout = flag;
    }


    @Override
    public void dispose() {

    }

    @Override
    public void pageEvent(String event) {

    }


    private View initWebView(View v, int resID) {
        if (coreWebView == null) {
            // Looks the view up in mActivity by resID and casts it, so the activity's layout must
            // hold a CoreWebView under that id. Repeat calls return the existing view without
            // wiring it again.
            coreWebView = (CoreWebView) mActivity.findViewById(resID);
            mWebChromeClientImpl = new UChromeClient(hybridInterface);
            mWebViewClientImpl = new UViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);
            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);
            WebSettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
            // The callback wraps this engine with the same "2000" argument that WebStateCompat
            // uses. pause, resume and onPageBack all send their events through it.
            mJSCallback = new JSCallback("2000", this);
        }
        return coreWebView;
    }

    private View initWebView() {
        if (coreWebView == null) {
            // Falls back to CoreKit's application context when create was given a null activity.
            if (mActivity != null) {
                coreWebView = new CoreWebView(mActivity);
            } else {
                coreWebView = new CoreWebView(CoreKit.getContext());
            }
            mWebChromeClientImpl = new UChromeClient(hybridInterface);
            mWebViewClientImpl = new UViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);
            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);
            WebSettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
            mJSCallback = new JSCallback("2000", this);
        }
        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String data) {
        if (coreWebView != null) {
            // The string goes through loadUrl, so no result comes back to the caller.
            coreWebView.loadUrl(data);
        }
    }


    @Override
    public void callJs(String data, JSONObject js) {

    }

    @Override
    public Context getContext() {
        if (coreWebView != null) {
            return coreWebView.getContext();
        }
        return null;
    }

    @Override
    public void reload() {
        if (coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        if (coreWebView != null) {
            return coreWebView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }


    @Override
    public void onPageBack() {
        WebStateCompat.onPageBack(mJSCallback);
    }

    @Override
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    @Override
    public void pause() {
        // The flag is set before the page is told, so the next resume always fires onPageResume.
        mPause = true;
        WebStateCompat.onPause(mJSCallback);
    }

    @Override
    public void resume() {
        // A resume with no pause before it, such as the first one after create, sends nothing to
        // the page.
        if (mPause) {
            WebStateCompat.onResume(mJSCallback);
        }
        mPause = false;
    }

    @Override
    public void destroy() {
        mPause = false;
    }

    @Override
    public void disposeWebView() {
        try {
            if (coreWebView != null) {
                // The current page is replaced with about:blank before the view is torn down.
                coreWebView.loadUrl("about:blank");
                if (disposeAbout && coreWebView != null) {
                    // Removal from the parent is skipped when setDisposeLoadAbout(false) was
                    // called.
                    ViewGroup vp = (ViewGroup) coreWebView.getParent();
                    if (vp != null) {
                        vp.removeView(coreWebView);
                        coreWebView.removeAllViews();
                    }
                }
                // Clients and the listener are unset before destroy. Every reference is then
                // nulled, so later engine calls fall into their null checks.
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
                coreWebView.setWebChromeClient(null);
                coreWebView.destroy();
                coreWebView = null;
                mWebChromeClientImpl = null;
                mWebViewClientImpl = null;
                mActivity = null;
                if (downloadListener != null) {
                    downloadListener.dispose();
                    downloadListener = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled even when teardown threw, which turns WebStateCompat's JSCallback-based lifecycle
        // calls into no-ops.
        mJSCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A result Intent with canGoBackRefresh=true reloads the page and shows the host's
            // loading state first, unless the activity is already destroyed.
            if (WebSettingsCompat.isWebViewRefresh(data)) {
                if (coreWebView != null && !ActivityUtil.isDestroyed(mActivity)) {
                    if (hybridInterface != null) {
                        hybridInterface.showLoading();
                    }
                    L.i(TAG, "onActivityResult-->isWebViewRefresh=true");
                    coreWebView.reload();
                }
            }
            // The chrome client receives every result, whether or not a refresh happened.
            if (mWebChromeClientImpl != null) {
                mWebChromeClientImpl.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Same forwarding as onActivityResult, without the refresh check.
        if (mWebChromeClientImpl != null) {
            mWebChromeClientImpl.onActivityResult(requestCode, resultCode, data);
        }
    }
}
