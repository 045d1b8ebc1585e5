/*
 * Base for UI sections of the live screen. Each panel keeps its root view and the live and user
 * containers passed to it, then builds its own views at once through createView. Subclasses use
 * the helpers to look up child views, run work in the background, and show toasts or run code on
 * the main thread through the container's mainThread. Lifecycle and packet hooks do nothing by
 * default.
 */
package com.live.module.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.prisavex.framework.util.SystemUtil;
import com.ralberen.Lite;
import com.evdano.im.packet.RtsCmdPacket;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;

/**
 * 按照界面来划分,可以去继承Panel组件的接口.
 * 
 */
public abstract class Panel {

	/** 界面root的View */
	private View rootView;
	private LiveContainer liveContainer;
	private UserContainer userContainer;

	public Panel(UserContainer userContainer, LiveContainer container, View _rootView) {
		this.userContainer = userContainer;

		this.liveContainer = container;
		this.rootView = _rootView;
		// createView runs inside this constructor, before any subclass field initializers, so an
		// override must not rely on its own class's fields being set.
		createView();
	}

	public Activity getActivity() {
		// Needs a non-null live container, unlike getIntent, which returns null when the container
		// or activity is missing.
		return liveContainer.activity;
	}

	protected Intent getIntent() {
		return getLiveContainer() != null && getLiveContainer().activity != null ? getLiveContainer().activity
				.getIntent() : null;
	}

	/**
	 * Uses the shared Lite.task when one exists; otherwise each call starts a new thread.
	 */
	public void post(Runnable _run) {
		if (Lite.task != null) {
			Lite.task.postRunnable(_run);
		} else {
			new Thread(_run).start();
		}
	}

	/**
	 * Does nothing without a container and activity. Off the main thread it posts the toast to the
	 * container's mainThread so the toast is made there.
	 */
	public void showToast(final String text, final int time) {
		if (liveContainer != null && liveContainer.activity != null) {
			if (SystemUtil.isMainThread()) {
				Toast.makeText(liveContainer.activity, text, time).show();
			} else {
				liveContainer.mainThread.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(liveContainer.activity, text, time).show();
					}
				});
			}
		}
	}

	public void showToast(final int res, final int time) {
		if (liveContainer != null && liveContainer.activity != null) {
			if (SystemUtil.isMainThread()) {
				Toast.makeText(liveContainer.activity, res, time).show();
			} else {
				liveContainer.mainThread.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(liveContainer.activity, res, time).show();
					}
				});
			}
		}
	}

	/**
	 * Unlike showToast, this posts without checking the thread and requires a non-null container.
	 */
	public void runOnUiThread(Runnable runnable) {
		liveContainer.mainThread.post(runnable);
	}

	/**
	 * 获取该接口下的View;
	 * 
	 * @return
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
	 * where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int resid) {
		return (T) rootView.findViewById(resid);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int resid) {
		return (T) rootView.findViewById(resid);
	}

	/**
	 * 创建自己的view;
	 */
	public abstract void createView();

	/**
	 * 外部控制此界面显示
	 */
	public abstract void acceptView();

	/** 透过文件传输过来的内容 */
	public void postPacket(RtsCmdPacket _packet) {
	}

	/***
	 * Activity onResume
	 */
	public void onResume() {

	}

	/**
	 * Activity onPause
	 **/
	public void onPause() {

	}

	/**
	 * Activity onDestory
	 */
	public void onDestroy() {

	}

	/** onActivityResult */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	
	public abstract void acceptLive();

	public final LiveContainer getLiveContainer() {
		return this.liveContainer;
	}

	public final UserContainer getUserContainer() {
		return this.userContainer;
	}

}
