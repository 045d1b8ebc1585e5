/*
 * Application base whose only added behavior is one-time setup of the CustomActivityOnCrash
 * handler; onCreate here only delegates, so subclasses call buildCrash with their own icon,
 * restart screen, error screen and event listener.
 */
package com.ralberen.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

public abstract class BaseCoreApplication extends Application {
	/**
	 * Guards buildCrash so the handler is configured once per application instance; later calls
	 * are ignored even with different arguments.
	 */
	private boolean mCrashInit = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 设置捕获Crash配置
	 *
	 * @param context          APPContext
	 * @param errorDrawable    错误图标
	 * @param restartActivity  重启页面
	 * @param errorActivity    捕获异常错误页面
	 * @param eventListener    Crash错误日志监听
	 */
	protected void buildCrash(Context context,
	                          Integer errorDrawable,
	                          Class<? extends Activity> restartActivity,
	                          Class<? extends Activity> errorActivity,
	                          CustomActivityOnCrash.EventListener eventListener) {
		if (mCrashInit) {
			return;
		}

		// Silent background mode, and 4000 ms as the library's minimum gap between handled
		// crashes, so a second crash within 4000 ms of the previous one is not routed to the error
		// screen again, avoiding a restart loop.
		CaocConfig.Builder.create()
				.backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
				.enabled(true)
				.showErrorDetails(true)
				.showRestartButton(true)
				.trackActivities(true)
				.minTimeBetweenCrashesMs(4000)
				.errorDrawable(errorDrawable)
				.restartActivity(restartActivity)
				.errorActivity(errorActivity)
				.eventListener(eventListener)
				.apply();
		// Installed after apply has stored the configuration, so the handler uses these settings.
		CustomActivityOnCrash.install(context);
		mCrashInit = true;
	}
}
