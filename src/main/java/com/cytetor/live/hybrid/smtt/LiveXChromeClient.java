/*
 * Routes JavaScript prompt() calls from the X5 web view to the live JS bridge and returns the
 * bridge's answer as the prompt result, or an empty string if the bridge call throws.
 */
package com.cytetor.live.hybrid.smtt;

import com.cytetor.live.hybrid.JSBridgeLive;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;

import org.prisavex.framework.cordova.HybridInterface;

public class LiveXChromeClient extends X5ChromeClient
{
	public LiveXChromeClient(HybridInterface hybrid)
	{
		super(hybrid);
	}

	@Override
	public String promptOnJsPrompt(String url, String msg, String value)
	{
		String back;
		try {
			back = JSBridgeLive.callJava(hybridInterface, msg, false);
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, e);
			back = "";
		}
		return back;
	}
}
