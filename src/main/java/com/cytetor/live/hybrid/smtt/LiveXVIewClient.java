/*
 * Customises the X5 web view client for the live hybrid page. URL-based bridge calls go to the
 * live JS bridge. Load errors are logged, reported as analytics warnings, and shown through the
 * hybrid interface when they concern the main page. SSL errors cancel the load. Requests can be
 * routed through an HTTP DNS interceptor when the config flag read at construction is set.
 */
package com.cytetor.live.hybrid.smtt;

import android.os.Build;

import com.cytetor.live.hybrid.JSBridgeLive;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.smtt.X5ViewClient;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.dns.TbsWebResCompat;
import org.prisavex.framework.util.StringCompat;

public class LiveXVIewClient extends X5ViewClient
{
	/**
	 * This is read once in the constructor from the config item, defaulting to false, so later
	 * config changes do not affect an existing client.
	 */
	private boolean enableHttpDns;

	public LiveXVIewClient(HybridInterface hybrid)
	{
		super(hybrid);
		this.enableHttpDns = ConfigManager.getInstance().enableItem("app.rtc.httpdns", false);
	}

	@Override
	protected boolean handleJSBridge(String url)
	{
		return JSBridgeLive.handleJSBridge(url, hybridInterface);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		// On API 23 and above, the detailed message is logged, reported and filtered through
		// LiveXErrorCompat, so subresource and favicon failures are not shown. Below that level,
		// every error is shown without being reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			String message = StringCompat.string("errorCode=", error.getErrorCode(),
					"\ndescription=", error.getDescription(),
					"\nfailingUrl=", request.getUrl());
			L.i(TAG, StringCompat.string("-->onReceivedError->", message));
			ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView", message));

			boolean showError = LiveXErrorCompat.isError(view, request, error);
			if (hybridInterface != null && showError)
			{
				hybridInterface.showError(message);
			}
		}
		else if (hybridInterface != null)
		{
			String message = StringCompat.string("error=", error);
			hybridInterface.showError(message);
		}

		if (error != null)
		{
			L.i(TAG, new String[]{"onReceivedError ", error.toString()});
		}
	}


	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		// never load a page whose certificate failed validation
		handler.cancel();

		L.i(TAG, new String[]{"onReceivedSslError ", error.toString()});
	}


	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		WebResourceResponse intercept = null;
		if (enableHttpDns)
		{
			intercept = TbsWebResCompat.shouldInterceptRequest(view, request);
		}

		// A null result from the interceptor, or a disabled flag, falls back to the base client's
		// request handling.
		if (intercept == null)
		{
			return super.shouldInterceptRequest(view, request);
		}
		else
		{
			return intercept;
		}
	}
}
