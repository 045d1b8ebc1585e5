/*
 * Retry callback for timeouts of the locally cached H5 page. Each onSuccess shows loading and
 * reloads the web stage. Once maxCount reloads have happened, it switches the stage data to the
 * online page URL built from the stage's data before reloading. dispose detaches the stage so that
 * later callbacks do nothing.
 */
package com.cytetor.live.listener;

import com.cytetor.live.module.Data;
import com.cytetor.live.stage.WebStage;
import com.cytetor.live.util.LiveCompat;
import com.ralberen.CoreKit;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class FileOverTime implements ResultCallback, Disposable
{
	private WebStage webStage;
	private String TAG;
	private int count=0;
	private final int maxCount;

	public FileOverTime(String TAG, WebStage webStage, int maxCount)
	{
		this.TAG = TAG;
		this.webStage = webStage;
		this.maxCount = maxCount;
	}

	@Override
	public void dispose()
	{
		webStage = null;
	}

	@Override
	public void onSuccess()
	{
		L.i(TAG, StringCompat.string(
				"callFileTimeOut-->fileReloadCount=", count));
		if (webStage == null)
		{
			return;
		}

		// Example with maxCount 1: the first timeout reloads locally and count becomes 1, and the
		// second switches to online mode. count never passes maxCount, so every later timeout
		// reloads online again.
		if (count >= maxCount)
		{
			Data data = webStage.getData();
			String online = LiveCompat.buildUrlParameter(data, "&", false, null);
			String url = StringCompat.string(data.paintUrl, online);

			webStage.getData().webBoardType = "2";
			data.webBoardUri = url;

			webStage.showLoading();
			webStage.loadWebView();

			if (CoreKit.isDebug())
			{
				String debug = StringCompat.string("RTC-DEBUG:H5本地缓存重新加载一次失败后转线上模式加载");
				L.i2(TAG, debug);
			}
		}
		else
		{
			webStage.showLoading();
			webStage.loadWebView();
			count++;

			if (CoreKit.isDebug())
			{
				String debug = StringCompat.string("RTC-DEBUG:H5本地缓存重新加载,count=", count);
				L.i2(TAG, debug);
			}
		}
	}


	@Override
	public void onFailure(int errorCode, String msg)
	{

	}
}
