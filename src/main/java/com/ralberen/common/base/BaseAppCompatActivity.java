/*
 * Base for AppCompat screens with the same lifecycle wiring as the plain Activity base: onCreate
 * hides the title bar and registers a logout broadcast receiver that onDestroy unregisters, and
 * onResume and onPause report to Umeng analytics. It tracks one network-error dialog in mDialog,
 * replaced through clearDialog before each new one, and one ToastTips in mToast, closing the
 * previous tip before building the next and again in onPause. Calls that may come from a worker
 * thread check SystemUtil.isMainThread and otherwise repost the whole close, build and show
 * sequence through runOnUiThread.
 */
package com.ralberen.common.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cytetor.core.R;
import com.ralberen.common.base.receiver.LogoutListener;
import com.ralberen.common.base.receiver.LogoutReceiver;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.view.ToastTips;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.compat.BroadcastCompat;
import com.ralberen.view.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.SystemUtil;

public class BaseAppCompatActivity extends AppCompatActivity implements LogoutListener {
	private ToolbarHelper mToolbarHelper;
	/**
	 * The last tip built; clearToastImpl closes it before a replacement is shown and when the
	 * screen pauses.
	 */
	ToastTips mToast;
	/**
	 * Set only if registration completed without throwing, so onDestroy never unregisters a
	 * receiver that was not registered.
	 */
	private boolean mReceiverTag = false;
	BroadcastReceiver logoutReceiver = null;

	/**
	 * 执行一个线程，功能是放入到核心处理线程池保证使用
	 * 
	 * @param runnbale
	 */
	protected void post(Runnable runnbale) {
		Lite.task.post(runnbale);
	}

	protected final void setToolbarHelper(ToolbarHelper helper) {
		this.mToolbarHelper = helper;
		// There is no back hook here; the toolbar back button just finishes.
		this.mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected final ToolbarHelper getToolbarHelper() {
		return this.mToolbarHelper;
	}

	protected final void buildToolbar() {
		setToolbarHelper(ToolbarHelper.build(this));
	}

	protected final void buildToolbar(int res) {
		setToolbarHelper(ToolbarHelper.build(this, res));
	}

	protected boolean regeterLogoutAction() {
		return true;
	}

	@Override
	public void logoutAccount() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before any subclass calls setContentView, which
		// window features require.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		if (regeterLogoutAction()) {
			try{
				// Builds and registers a fresh receiver on each onCreate, given this activity as
				// its LogoutListener, whose logoutAccount finishes the screen.
				logoutReceiver = new LogoutReceiver(this);
				// 注册广播
				BroadcastCompat.registerReceiver(logoutReceiver, new IntentFilter(CoreAction.getActionAccountLogout()));
				mReceiverTag = true;
			}catch(Exception e){}
		}
	}
	
	/**
	 * 显示非全屏
	 */
	public void setUnFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = Boolean.FALSE;
	}

	/**
	 * 显示全屏
	 */
	public void setFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = Boolean.TRUE;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Only stored and returned; nothing in this class acts on it.
	 */
	private boolean swipeBack = Boolean.TRUE;
	/**
	 * Declared after the methods that use it, which Java allows for fields; it reflects the last
	 * full-screen call, not the live window flags.
	 */
	private boolean isFullScreen = Boolean.FALSE;

	public boolean isSwipeBack() {
		return swipeBack;
	}

	public void setSwipeBack(boolean val) {
		swipeBack = val;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates, so configuration changes get the default handling.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		try {
			// Like BaseActivity, this resets a fresh Configuration object rather than the live one
			// in place.
			Configuration config = new Configuration();
			config.setToDefaults();
			// Resets to defaults on every lookup, so for example a system font scale of 1.3 is
			// applied here as 1.0.
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (regeterLogoutAction() && mReceiverTag) {
			mReceiverTag = false;
			// 注销广播
			if (logoutReceiver != null) {
				BroadcastCompat.unregisterReceiver(logoutReceiver);
				logoutReceiver = null;
			}
		}
		// Asks the runtime for a collection after the receiver reference is dropped; the call is
		// only a hint.
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The network-error dialog most recently shown by showNetwrokError, or null.
	 */
	private Dialog mDialog = null;

	public final void clearDialog() {
		// Dismisses only a dialog that is still showing on a live activity; otherwise the
		// reference is kept, so a dialog already closed by its own button stays in mDialog until
		// the next showNetwrokError overwrites it.
		if (mDialog != null && mDialog.isShowing() && !ActivityUtil.isDestroyed(this)) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public final void showNetwrokError(final boolean exitActivity) {
		if (!ActivityUtil.isDestroyed(this)) {
			// Clearing first keeps a second error from stacking another dialog over the first.
			clearDialog();
			PromptDialog diaog = new PromptDialog(this, 0);
			diaog.setContentText(com.cytetor.core.R.string.network_error_title);
			diaog.setCancelable(false);
			diaog.setPositiveListener(com.cytetor.core.R.string.network_settings, new OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					try {
						// A missing settings activity is printed and ignored, and the dialog still
						// closes.
						startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					if (exitActivity) {
						finish();
					}

				}
			});
			diaog.show();
			mDialog = diaog;
		}
	}

	public final void showNetwrokError(final boolean exitActivity, final boolean isExtra) {
		if (!ActivityUtil.isDestroyed(this)) {
			clearDialog();
			PromptDialog diaog = new PromptDialog(this, 0);
			diaog.setContentText(com.cytetor.core.R.string.network_error_title);
			diaog.setCancelable(false);
			diaog.setPositiveListener(com.cytetor.core.R.string.network_settings, new OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(mIntent);
					dialog.dismiss();
					if (exitActivity) {
						finish();
					}
				}
			});
			// When isExtra is true a second button is added that only dismisses, leaving the
			// screen open even if exitActivity is true.
			if (isExtra) {
				diaog.setNegativeListener(com.cytetor.core.R.string.network_settings_ignore, new OnPositiveListener() {
					@Override
					public void onClick(Dialog dialog) {
						// 您点击 忽略 的处理方式
						dialog.dismiss();
					}
				});
			}
			diaog.show();
			// Called after show, then the dialog is stored so clearDialog can replace it.
			diaog.setupNetWorkListener();
			mDialog = diaog;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes any visible tip so it does not outlive the paused screen.
		clearToastImpl();

	}

	public void showToast(String message) {
		if (!ActivityUtil.isDestroyed(this)) {
			// Closes the previous tip before building the next, so tips never overlap; this
			// overload runs on the calling thread with no thread check.
			clearToastImpl();
			mToast = ToastTips.builder(this);
			mToast.showTips(message);
		}

	}

	public void showToast(int message) {
		if (!ActivityUtil.isDestroyed(this)) {
			clearToastImpl();
			mToast = ToastTips.builder(this);
			mToast.showTips(message);

		}

	}

	public void showToast(final String message, final int time) {
		if (!ActivityUtil.isDestroyed(this)) {
			// On the main thread the tip is shown at once; from a worker thread the close, build
			// and show run together on the UI thread so they stay in order.
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTipsTimeOut(message, time);

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseAppCompatActivity.this);
						mToast.showTipsTimeOut(message, time);
					}
				});
			}
		}

	}

	/**
	 * Does nothing before the first tip is built; afterwards it closes the stored tip, which is
	 * kept rather than set to null.
	 */
	private void clearToastImpl() {
		if (null != mToast) {
			mToast.closeTips();
		}
	}

	public void showToast(final int message, final int time) {
		if (!ActivityUtil.isDestroyed(this)) {

			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);

				mToast.showTipsTimeOut(message, time);

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseAppCompatActivity.this);
						mToast.showTipsTimeOut(message, time);
					}
				});
			}
		}

	}

	/**
	 * 显示错误Toast
	 * 
	 * @param message
	 */
	public void showErrorToast(final String message) {
		// Uses the same ToastTips slot as showToast, so an error tip replaces any ordinary tip
		// still visible.
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTips(message);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseAppCompatActivity.this);
						mToast.showTips(message);
					}
				});
			}
		}

	}

	/**
	 * Resource-id variant with the same thread handling as the string form.
	 */
	public void showErrorToast(final int message) {
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTips(message);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseAppCompatActivity.this);
						mToast.showTips(message);
					}
				});
			}
		}

	}

}
