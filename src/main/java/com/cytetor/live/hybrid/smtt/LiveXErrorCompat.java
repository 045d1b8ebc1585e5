/*
 * Decides whether a web view load failure should be shown to the user. It ignores failures for any
 * URL other than the page's current or original URL, favicon requests and error code -1. One
 * overload reads the request and error objects, and the other takes the separate code and URL
 * arguments.
 */
package com.cytetor.live.hybrid.smtt;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

public class LiveXErrorCompat
{
	public static boolean isError(WebView webView, WebResourceRequest request, WebResourceError error)
	{
		Uri uri = request.getUrl();
		String failingUrl = uri.toString();
		if (failingUrl != null)
		{
			// Only a failure of the main page counts. For example, a failing image URL matches
			// neither URL, so the method returns false.
			if (!failingUrl.equals(webView.getUrl()) && !failingUrl.equals(webView.getOriginalUrl()))
			{
				return false;
			}
		}

		if (error.getErrorCode() == -1)
		{
			return false;
		}

		if (uri.toString().endsWith("favicon.ico"))
		{
			return false;
		}

		return true;
	}


	public static boolean isError(WebView view, int errorCode, String description, String failingUrl)
	{
		if (failingUrl != null)
		{
			if (!failingUrl.equals(view.getUrl()) && !failingUrl.equals(view.getOriginalUrl()))
			{
				return false;
			}
		}
		if (failingUrl != null && failingUrl.endsWith("favicon.ico"))
		{
			return false;
		}

		if (errorCode == -12)
		{
			return true;
		}

		if (errorCode == -1)
		{
			return false;
		}

		return true;
	}
}
