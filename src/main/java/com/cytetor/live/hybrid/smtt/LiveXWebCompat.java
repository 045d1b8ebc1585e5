/*
 * Applies one fixed set of X5 web view options for the hybrid page. It hides fading edges, scroll
 * bars and overscroll, and turns off zoom. It enables JavaScript, DOM storage and databases, adds
 * an app part to the user agent, and enables remote content debugging only in debug builds.
 */
package com.cytetor.live.hybrid.smtt;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.ralberen.CoreKit;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.WebSettingsCompat;

public class LiveXWebCompat
{
	public static void settings(WebView webView, String userAgentAppPart)
	{
		Context context = CoreKit.getContext();
		com.tencent.smtt.sdk.WebSettings tWebSettings = webView.getSettings();
		webView.setFadingEdgeLength(0);
		webView.setHorizontalFadingEdgeEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		tWebSettings.setMediaPlaybackRequiresUserGesture(false);
		tWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		tWebSettings.setLoadWithOverviewMode(true);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// UA
		String defaults = tWebSettings.getUserAgentString();
		// The engine's default user agent and the app part go to WebSettingsCompat, and its result
		// replaces the web view's user agent.
		String userAgent = WebSettingsCompat.setUserAgent(defaults, userAgentAppPart);
		tWebSettings.setUserAgentString(userAgent);

		tWebSettings.setAllowUniversalAccessFromFileURLs(false);

		tWebSettings.setJavaScriptEnabled(true);
		tWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		tWebSettings.setDomStorageEnabled(true);
		tWebSettings.setDatabaseEnabled(true);
		// The cache and database paths point at app-private directories that getDir creates if
		// they are missing. App cache itself stays disabled below.
		tWebSettings.setAppCachePath(context.getDir("webrtc_cache", Context.MODE_PRIVATE).getPath());
		tWebSettings.setDatabasePath(context.getDir("webrtc_database", Context.MODE_PRIVATE).getPath());
		tWebSettings.setAppCacheEnabled(false);
		tWebSettings.setSupportZoom(false);
		tWebSettings.setDisplayZoomControls(false);
		tWebSettings.setBuiltInZoomControls(false);
		tWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		tWebSettings.setUseWideViewPort(true);
		tWebSettings.setLoadsImagesAutomatically(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// allow only passive mixed http/https content
			tWebSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		tWebSettings.setAllowFileAccess(true);

		// use cache first, fall back to network
		tWebSettings.setCacheMode(1);

		// debug model
		if (CoreKit.isDebug())
		{
			// This is a static switch, so it affects every X5 web view in the process, not only
			// this one.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
