/*
 * Retry callback for timeouts of the online-mode page that escalates with each call. It first
 * reloads, then rebuilds the web view before reloading, and finally ends the session.
 */
package com.cytetor.live.listener;

import com.cytetor.live.module.Module;
import com.cytetor.live.stage.WebStage;
import com.ralberen.CoreKit;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class UrlOverTime implements ResultCallback, Disposable
{
	private WebStage webStage;
	private String TAG;
	private int count=0;

	public UrlOverTime(String TAG, WebStage webStage)
	{
		this.TAG = TAG;
		this.webStage = webStage;
	}

	@Override
	public void dispose()
	{
		webStage = null;
	}

	@Override
	public void onSuccess()
	{
		L.i(TAG, StringCompat.string("callOnlineTimeOut-->count=", count));
		if (CoreKit.isDebug())
		{
			String debug = StringCompat.string("RTC-DEBUG:线上模式重新加载,count=", count);
			L.i2(TAG, debug);
		}
	
		if (webStage == null)
		{
			return;
		}

		final Module module = webStage.getModule();
		// For counts 0 to 2 it reloads, and for counts 3 to 5 it rebuilds and then reloads. The
		// call made after count reaches 6 ends the session with code 2 and does not increment, so
		// every later timeout ends it again.
		if (count > 5)
		{
			module.session.onEndSession(2, "webview-laod-timeout");
			return;
		}
		else if (count > 2)
		{
			webStage.rebuildWebView(true);
		}
		webStage.showLoading();
		webStage.loadWebView();
		count++;
	}

	@Override
	public void onFailure(int code, String msg)
	{

	}
}
