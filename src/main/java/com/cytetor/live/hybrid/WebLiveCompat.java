/*
 * Configures a WebView for live pages in one call. It turns off scrollbars, fading edges,
 * overscroll and zoom, and turns on JavaScript, DOM storage and database storage. It also lets
 * media play without a gesture, extends the user agent with source, and loads from cache first.
 */
package com.cytetor.live.hybrid;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralberen.CoreKit;

import drl.arch.hybrid.cordova.WebSettingsCompat;

public class WebLiveCompat {
    public static void settings(WebView webView, String source) {
        Context context = CoreKit.getContext();

        final WebSettings settings = webView.getSettings();

        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//经测试，此语句含义是强制网页宽度在屏幕内
        settings.setLoadWithOverviewMode(true);//让网页初始化缩放为屏幕大小
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final String userAgentString = settings.getUserAgentString();
        // The existing user agent is passed through WebSettingsCompat.setUserAgent together with
        // source, so the platform default is kept as the base.
        settings.setUserAgentString(WebSettingsCompat.setUserAgent(userAgentString,source));
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 设置支持JavaScript脚本
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // getDir stores database files in the app-private "app_webrtc_database" directory,
        // creating it if absent.
        settings.setDatabasePath(context.getDir("webrtc_database", Context.MODE_PRIVATE).getPath());

        settings.setSupportZoom(false);// 不支持缩放

        settings.setDisplayZoomControls(false);//隐藏缩放按钮

        settings.setBuiltInZoomControls(false);//设置是否开启缩放功能

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setUseWideViewPort(true);

        settings.setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //在5.0上默认情况下禁止了mixed content 即 https 中加载 http的 图片、视频、音频，对于一般的增加https安全性的网站来说，页面中的元素都是https的，所以这个策略还是比较安全的，
            //但是会导致部分https网页出现空白页。
            //这里设置webview兼容模式，允许https中加载http的图片、视频、音频，可以确保https和http混合的 网页正常显示
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // File access stays on while universal access from file URLs stays off.
        settings.setAllowFileAccess(true);

        // Any cached copy is used, even if expired, and the network is used only when nothing is
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (CoreKit.isDebug()) {
            // This switch is static, so in debug builds it enables inspection for every WebView in
            // the app, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
