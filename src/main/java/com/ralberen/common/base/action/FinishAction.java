/*
 * Click listener that finishes its activity unless ActivityUtil reports it destroyed; dispose
 * drops the reference so the listener no longer holds the activity.
 */
package com.ralberen.common.base.action;

import android.app.Activity;
import android.view.View;

import com.ralberen.common.util.sys.ActivityUtil;

import org.prisavex.framework.disposable.Disposable;

/**
 * 关闭
 * 
 */
public class FinishAction implements View.OnClickListener, Disposable {

	private Activity activity;

	public FinishAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if(!ActivityUtil.isDestroyed(activity)) {
			activity.finish();
		}
	}

	@Override
	public void dispose() {
		activity = null;
	}

}
