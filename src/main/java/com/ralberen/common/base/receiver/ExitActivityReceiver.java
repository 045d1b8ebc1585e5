/*
 * Broadcast receiver that finishes the activity given at construction whenever any broadcast
 * arrives, logging the intent's action and the finished activity's class.
 */
package com.ralberen.common.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.util.StringCompat;

/**
 * 退出的广播
 * 
 */
public class ExitActivityReceiver extends BroadcastReceiver {

	private Activity activity;

	public ExitActivityReceiver(Activity activity) {
		this.activity = activity;
		L.i("ExitActivityReceiver", "new...");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(null != intent) {
			L.i("ExitActivityReceiver", StringCompat.string("onReceive", "action=", intent.getAction()));
		}
		// Any intent finishes the activity; which actions arrive depends on the filter used at
		// registration.
		if(null != activity) {
			activity.finish();
			L.i("ExitActivityReceiver", StringCompat.string(activity.getClass().getSimpleName(), " finish..."));
		}
	}
}
