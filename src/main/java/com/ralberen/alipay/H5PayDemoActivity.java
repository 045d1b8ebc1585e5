/*
 * A full-screen WebView activity for pay pages. startWx or startAli launches it with a url,
 * onCreate loads that url, and every navigation goes through openPayApp. Web links stay in the
 * WebView; any other scheme is sent to the system as a view intent, and the activity closes. Back
 * steps through the page history before leaving, and onDestroy releases the WebView.
 */
package com.ralberen.alipay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralberen.kernel.util.L;

import drl.arch.hybrid.R;

/**
 * 支付页: 在WebView里打开微信H5支付或支付宝的页面，页面要拉起的 weixin:// / alipays:// 交给对应的App
 */
public class H5PayDemoActivity extends Activity {
    private static final String TAG = "H5PayDemoActivity";
    public static final String KEY_URL = "url";
    /**
     * Extras of the launch intent; the start methods set the type to TYPE_WX or TYPE_ALI.
     */
    public static final String KEY_TYPE = "type";
    public static final String TYPE_WX = "wx";
    public static final String TYPE_ALI = "ali";

    private WebView mWebView;

    public static void startWx(Activity activity, String url) {
        start(activity, url, TYPE_WX);
    }

    public static void startAli(Activity activity, String url) {
        start(activity, url, TYPE_ALI);
    }

    private static void start(Activity activity, String url, String type) {
        // A null activity or an empty url launches nothing and reports nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, H5PayDemoActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        // Also covers a launch that has no url extra at all.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the loaded pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openPayApp(url);
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * A pay app link is handed to that app and this page closes; web links load here.
     */
    boolean openPayApp(String url) {
        // Both http and https pass this test and load in the WebView; a null url is also left to
        // the WebView.
        if (url == null || url.startsWith("http")) {
            return false;
        }
        try {
            // Any other scheme, such as a weixin: or alipays: link, goes to whichever app handles
            // it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            L.i(TAG, "no app for ", url);
            // The message is chosen by prefix: weixin gets the WeChat text, and every other scheme
            // gets the Alipay text.
            Toast.makeText(this, url.startsWith("weixin") ? R.string.no_has_pay_wxin : R.string.no_has_pay_ali, Toast.LENGTH_LONG).show();
        }
        // Reached on success and on failure alike, so the page closes either way.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            // Set to null so that onBackPressed skips the destroyed view.
            mWebView = null;
        }
        super.onDestroy();
    }
}
