/*
 * Broadcast receiver that, on any broadcast, schedules a call to its LogoutListener through
 * Lite.task.ui; dispose drops the listener so later broadcasts do nothing.
 */
package com.ralberen.common.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

/**
 * 切换账号回调
 *
 */
public class LogoutReceiver extends BroadcastReceiver implements Disposable {

	LogoutListener logoutListener;

	public LogoutReceiver(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				// The null check sits inside the task because dispose may run between onReceive
				// and the task.
				if(logoutListener != null) {
					logoutListener.logoutAccount();
				}
			}
		});
	}

	@Override
	public void dispose() {
		logoutListener = null;
	}
}
