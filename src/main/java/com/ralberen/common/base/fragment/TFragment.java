package com.ralberen.common.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.ralberen.common.base.BaseAppCompatActivity;
import com.ralberen.kernel.util.L;

public abstract class TFragment extends Fragment {

	/**
	 * One static handler is shared by all fragments; the isAdded() checks below keep stale posts
	 * from touching a detached fragment.
	 */
	private static final Handler handler = new Handler();

	private int containerId;

	private boolean destroyed;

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
		L.i(getClass().getSimpleName(), " onActivityCreated");
		// Reset on every attach so a reused instance does not stay marked destroyed.
		destroyed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.i(getClass().getSimpleName(), " onDestroy");
		destroyed = true;
	}

	protected final Handler getHandler() {
		return handler;
	}

	/**
	 * Pushes an action onto the handler message queue.
	 */
	protected final void postRunnable(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the action once the fragment is no longer added to its activity.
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
			// Nothing has focus, so the keyboard is toggled on forcibly rather than shown for a
			// view.
			if (activity.getCurrentFocus() == null) {
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else {
				inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
			}
		} else {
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
		// A detached view yields a null token, and then no keyboard is hidden.
		IBinder binder = view.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected <T extends View> T findView(int id) {
		// Throws if called before onCreateView or after onDestroyView, when getView() returns
		// null.
		return (T) getView().findViewById(id);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	protected void setTitle(int title) {
	}

	protected void setToolBar(int resTitle, int resRightIcon, int resRightMeun) {
		if (getActivity() != null) {
			boolean isAppCompat = getActivity() instanceof BaseAppCompatActivity;
		}
	}

}
