/*
 * Full-screen dialog that hosts a web page with JavaScript enabled and exposes a script object
 * named app to it. loadUrl stores the URL and onCreate loads it; the same URL later serves as the
 * reference origin that two bridge methods check before acting. Bridge calls are moved to the main
 * thread through a handler. The start call wraps its integer in a JSON packet with command 34 and
 * hands it to the PacketObserver held by this class.
 */
package com.live.anim;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.res.event.FlipMessage;
import com.evdano.anim.R;
import com.evdano.im.packet.RtsPacket;
import com.norravo.observer.PacketObserver;

import org.greenrobot.eventbus.EventBus;

public class DialogWebDialog extends AnimDialog {
    View mView;
    WebView mWebView;
    /**
     * Bound to the main looper because JavaScript interface methods run on a WebView background
     * thread. Toasts, EventBus posts and WebView URL reads need the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUrl;
    /**
     * Separate from the parent's private field of the same name; the overridden accessors below
     * read and write this one.
     */
    private PacketObserver packetObserver;

    public DialogWebDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.activity_anim_web, null);
        setContentView(mView);
        mWebView = mView.findViewById(com.quavovo.live.R.id.anim_webview);
        // Colour 0 is fully transparent, so the dialog theme shows behind the page.
        mWebView.setBackgroundColor(0);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Methods marked with JavascriptInterface become callable from page script as
        // app.clickOnAndroid, app.start and app.end.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickOnAndroid(final int value) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted task so the WebView URL is read on the main
                        // thread. A call from a page that has moved to another origin is ignored.
                        if (!isPageFromLoadedOrigin()) {
                            return;
                        }
                        Toast.makeText(getContext(), "测试调用Android: ", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new FlipMessage(2));
                    }
                });
            }

            @JavascriptInterface
            public void start(final int value) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPageFromLoadedOrigin()) {
                            return;
                        }
                        Toast.makeText(getContext(), "调用Android: start-->" + value, Toast.LENGTH_LONG).show();
                        // For a value of 5, this builds a JSON body with scorenum set to 5 and
                        // sends it with command 34. Without an observer the packet is dropped
                        // silently.
                        RtsPacket<JSONObject> startData = new RtsPacket<>();
                        JSONObject data = new JSONObject();
                        data.put("scorenum", value);
                        startData.setData(data);
                        startData.setCmd(34);
                        if (packetObserver != null) {
                            packetObserver.sendPacket(startData);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void end(final int value) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "调用Android: end-->" + value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, "app");

        // Loads every followed link in this same WebView rather than handing it elsewhere.
        // Returning true tells WebView the load has been taken care of here.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Widens the dialog window to fill the screen in both directions, overriding the size from
        // the theme.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // The page loads only if loadUrl was called before the dialog was first created. A later
        // call only changes the origin used by the bridge check.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    public void loadUrl(String url) {
        mUrl = url;
    }

    /**
     * Compares scheme and host case-insensitively and the port exactly; paths and queries are
     * ignored. Uri.getPort returns -1 when no port is written, so a page that spells out the
     * default port fails against a stored URL that omits it. Returns false before a URL is stored
     * or before the WebView has a page.
     */
    private boolean isPageFromLoadedOrigin() {
        if (mWebView == null || TextUtils.isEmpty(mUrl) || mWebView.getUrl() == null) {
            return false;
        }
        Uri loaded = Uri.parse(mUrl);
        Uri page = Uri.parse(mWebView.getUrl());
        return loaded.getScheme() != null && loaded.getScheme().equalsIgnoreCase(page.getScheme())
                && (loaded.getHost() == null ? page.getHost() == null : loaded.getHost().equalsIgnoreCase(page.getHost()))
                && loaded.getPort() == page.getPort();
    }

    @Override
    public PacketObserver getPacketObserver() {
        return packetObserver;
    }

    @Override
    public void setPacketObserver(PacketObserver packetObserver) {
        this.packetObserver = packetObserver;
    }
}
