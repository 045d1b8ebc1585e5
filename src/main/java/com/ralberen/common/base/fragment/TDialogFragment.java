/*
 * Base dialog fragment that adds lifecycle logging, a destroyed flag, a showUI flag, a shared
 * handler whose tasks run only while the fragment is added, and keyboard and view helpers.
 * destroyed is cleared in onActivityCreated and set in onDestroy. dismiss clears showUI before the
 * dialog goes away, so subclasses set it themselves when they show.
 */
package com.ralberen.common.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.ralberen.common.base.BaseChatActivity;
import com.ralberen.kernel.util.L;

/**
 * 技术团队统一封装{@link DialogFragment}.<br>
 * 
 */
public abstract class TDialogFragment extends DialogFragment {

	/**
	 * Every instance shares this one Handler. It is built without a Looper argument, so it binds
	 * to the Looper of the thread that loads the class, and posted tasks run there.
	 */
	private static final Handler handler = new Handler();

	private int containerId;

	private boolean destroyed;
	// 是否显示UI
	private boolean showUI = false;

	protected final boolean isDestroyed() {
		return destroyed;
	}

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.i("fragment: ", getClass().getSimpleName() + " onActivityCreated()");
		destroyed = false;
	}

	@Override
	public void dismiss() {
		setShowUI(false);
		super.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.i("fragment: ", getClass().getSimpleName() + " onDestroy()");
		destroyed = true;
	}

	protected final Handler getHandler() {
		return handler;
	}

	/**
	 * Pushes an action onto the handler message queue.
	 */
	protected final void postRunnable(final Runnable runnable) {
		// The wrapper checks isAdded when the task runs, not when it is posted, so a task queued
		// before the fragment is removed is dropped silently.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				runnable.run();
			}
		});
	}

	/**
	 * Pushes a delayed action onto the handler message queue; it only runs
	 * while the fragment is still added.
	 */
	protected final void postDelayed(final Runnable runnable, long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				runnable.run();
			}
		}, delayMillis);
	}

	/**
	 * Shows or hides the soft keyboard.<br>
	 * If {@code show} is true, the soft keyboard is forced to show. Otherwise
	 * it is hidden.
	 */
	protected void showKeyboard(boolean show) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		if (show) {
			// With no focused view there is no target to show the keyboard for, so it is toggled
			// with SHOW_FORCED instead.
			if (activity.getCurrentFocus() == null) {
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else {
				inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
			}
		} else {
			// Hiding needs a window token, so when nothing is focused this call does nothing.
			if (activity.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Hides the software keyboard.<br>
	 * If not hidden, some EditText views may display an unexpected drop-down
	 * box.
	 */
	protected void hideKeyboard(View view) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		// This uses the given view's window token rather than the focused view's, so it works even
		// when nothing has focus.
		IBinder binder = view.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected <T extends View> T findView(int id) {
		// Valid only once the fragment's view exists. The cast is unchecked, so a wrong T fails at
		// the caller's assignment.
		return (T) getView().findViewById(id);
	}
	
	protected void setTitle(int titleId) {
		if (getActivity() != null && getActivity() instanceof BaseChatActivity) {
				getActivity().setTitle(titleId);
		}
	}
	
	public boolean isShowUI() {
		return showUI;
	}

	public void setShowUI(boolean showUI) {
		this.showUI = showUI;
	}
}
