/*
 * Adapts a Tencent X5 WebView to the framework's WebViewEngine contract. One of the two create
 * methods must run first. It builds or finds the view, attaches new chrome and view clients bound
 * to the hybrid interface, applies the shared settings and user agent, and makes the JS callback
 * that later script calls use. Navigation methods forward to the view and do nothing once it is
 * null. pause, resume and pageEvent share two flags that decide which lifecycle notices reach the
 * page.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;
import drl.arch.hybrid.cordova.smtt.X5SettingsCompat;
import drl.arch.hybrid.cordova.smtt.X5StateCompat;
import drl.arch.hybrid.cordova.smtt.X5ViewClient;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class HomeX5WebViewEngine implements WebViewEngine
{
    private WebView coreWebView;
    private X5ChromeClient x5ChromeClient;
    private X5ViewClient x5ViewClient;
    private JSCallback mJSCallback;

    /**
     * Set by either create method; while true, resume on Android Q and later schedules a redraw
     * 500 ms after a finished page is resumed.
     */
    private boolean buildWebView = Boolean.FALSE;
    private HybridInterface hybridInterface;
    private DownloadListener downloadListener;
    private long createTime;

    public HomeX5WebViewEngine(HybridInterface hybridInterface, DownloadListener downloadListener)
    {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId()
    {
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public View create(Activity context)
    {
        // A WebView left from an earlier create is reused, but the clients below are always
        // replaced, so only the newest clients stay attached.
        if (coreWebView == null)
        {
            coreWebView = new WebView(CoreKit.getContext());
        }

        x5ChromeClient = new X5ChromeClient(hybridInterface);
        x5ViewClient = new X5ViewClient(hybridInterface);

        coreWebView.setWebChromeClient(x5ChromeClient);
        coreWebView.setWebViewClient(x5ViewClient);

        coreWebView.setDownloadListener(downloadListener);
        buildWebView = true;
        X5SettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
        mJSCallback = new JSCallback("2000", this);
        return coreWebView;
    }

    @Override
    public View create(Activity context, View parentView, int webViewId)
    {
        // The view with webViewId must exist and be an X5 WebView, or the cast or the setter calls
        // below throw.
        coreWebView = (WebView) parentView.findViewById(webViewId);

        x5ChromeClient = new X5ChromeClient(hybridInterface);
        x5ViewClient = new X5ViewClient(hybridInterface);

        coreWebView.setWebChromeClient(x5ChromeClient);
        coreWebView.setWebViewClient(x5ViewClient);

        coreWebView.setDownloadListener(downloadListener);
        X5SettingsCompat.settings(coreWebView, CoreKit.getUserAgent());
        mJSCallback = new JSCallback("2000", this);
        buildWebView = true;
        return coreWebView;
    }

    @Override
    public void loadUrl(String url)
    {
        if (coreWebView != null)
        {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String javascriptString)
    {
        if (coreWebView != null)
        {
            // The script is passed to loadUrl unchanged and no result is returned.
            coreWebView.loadUrl(javascriptString);
        }
    }

    @Override
    public void callJs(String action, JSONObject jsonObject)
    {
        if (coreWebView != null && !TextUtils.isEmpty(action))
        {
            X5StateCompat.callJS(coreWebView, action, jsonObject, mJSCallback);
        }
    }

    @Override
    public Context getContext()
    {
        return ((coreWebView != null) ? coreWebView.getContext() : null);
    }

    @Override
    public void reload()
    {
        if (coreWebView != null)
        {
            coreWebView.reload();
        }
    }

    @Override
    public String getUrl()
    {
        return ((coreWebView != null) ? coreWebView.getUrl() : null);
    }

    @Override
    public void clearHistory()
    {
        if (coreWebView != null)
        {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack()
    {
        return (coreWebView != null) && coreWebView.canGoBack();
    }

    @Override
    public void goBack()
    {
        if (coreWebView != null)
        {
            coreWebView.goBack();
        }
    }

    @Override
    public void pause()
    {
        // mPause is true only after resume has run and before destroy or pause clears it, so the
        // first pause, or one after destroy, sends no pause notice to the page.
        if (mPause)
        {
            X5StateCompat.onPause(coreWebView, Boolean.FALSE, 2000, mJSCallback);
        }
        mPause = Boolean.FALSE;
        mResume = Boolean.TRUE;
    }

    @Override
    public void resume()
    {
        // Requires create to have run, since x5ViewClient is read without a null check; the page
        // is notified only once its load has finished.
        if (x5ViewClient.isPageFinished())
        {
            X5StateCompat.onResume(coreWebView, Boolean.FALSE, mJSCallback);

            if (coreWebView != null && buildWebView)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    coreWebView.postInvalidateDelayed(500);
                }
            }
        }

        mResume = Boolean.TRUE;
        mPause = Boolean.TRUE;
    }

    @Override
    public void destroy()
    {
        // Clearing mPause stops a later pause from notifying the page; the view itself is freed
        // only by disposeWebView.
        mPause = Boolean.FALSE;
    }

    @Override
    public void disposeWebView()
    {
        try
        {
            // History is cleared and the view destroyed before the listener is detached; an
            // exception skips the rest of this block, but mJSCallback is still set to null after
            // it.
            if (coreWebView != null)
            {
                coreWebView.clearHistory();
                coreWebView.destroy();

                coreWebView.setDownloadListener(null);
                coreWebView = null;
            }
            x5ChromeClient = null;
            x5ViewClient = null;
            downloadListener = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mJSCallback = null;
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void setDisposeLoadAbout(boolean disposeLoadAbout)
    {

    }

    @Override
    public void onPageBack()
    {

    }

    @Override
    public void pageEvent(String json)
    {
        // Page events are forwarded only after the page has finished loading; earlier events are
        // dropped, not queued.
        if (coreWebView != null && x5ViewClient != null)
        {
            if (x5ViewClient.isPageFinished())
            {
                if (!mResume)
                {
                    X5StateCompat.onResume(coreWebView, Boolean.TRUE, mJSCallback);
                }
                X5StateCompat.onPageEvent(coreWebView, json, mJSCallback);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results are passed on only between create and disposeWebView, while a chrome client
        // exists.
        if (x5ChromeClient != null)
        {
            x5ChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        if (x5ChromeClient != null)
        {
            x5ChromeClient.onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    /**
     * Lifecycle flags shared by pause, resume, destroy and pageEvent; mPause starts false, so
     * nothing is sent on pause before a first resume.
     */
    private boolean mPause = Boolean.FALSE;
    private boolean mResume = true;
}
