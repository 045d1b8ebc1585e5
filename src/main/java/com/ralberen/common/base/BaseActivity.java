/*
 * Base for plain Activity screens that wires shared behavior into the lifecycle: onCreate
 * registers a logout broadcast receiver that onDestroy unregisters, onResume and onPause report to
 * Umeng analytics, and the startActivity variants forward the screen title extra to child screens.
 * Helpers attach a ToolbarHelper whose back button finishes the screen, toggle full-screen window
 * flags, show toasts and prompt dialogs only while the activity is not destroyed, and hand
 * runnables to Lite.task. Toast helpers that may run off the main thread check
 * SystemUtil.isMainThread and otherwise post through runOnUiThread.
 */
package com.ralberen.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cytetor.core.R;
import com.ralberen.common.base.receiver.LogoutListener;
import com.ralberen.common.base.receiver.LogoutReceiver;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.view.ToastHelper;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.compat.BroadcastCompat;
import com.ralberen.view.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.SystemUtil;

public class BaseActivity extends Activity implements LogoutListener {

	/**
	 * Created lazily by showLoadToast on first use and reused by later load toasts.
	 */
	ToastHelper mToastHelper;
	BroadcastReceiver logoutReceiver = null;
	/**
	 * True only after the logout receiver registered without throwing; onDestroy unregisters only
	 * when it is set, so a registration that failed is never unregistered.
	 */
	private boolean mReceiverTag = false;
	private ToolbarHelper mToolbarHelper;

	/**
	 * 执行一个线程，功能是放入到核心处理线程池保证使用
	 * 
	 * @param runnbale
	 */
	protected void post(Runnable runnbale) {
		Lite.task.post(runnbale);
	}

	/**
	 * Like post, hands the runnable to Lite.task, but through its queueTask entry point instead.
	 */
	protected void postQueue(Runnable runnbale) {
		Lite.task.queueTask(runnbale);
	}

	protected final void setToolbarHelper(ToolbarHelper helper) {
		this.mToolbarHelper = helper;
		// The back button first calls the onToolBarBack hook and then always finishes, so an
		// override can react to back but cannot keep the screen open.
		this.mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onToolBarBack();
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

	protected void onToolBarBack() {}

	/**
	 * Subclasses return false to skip the logout receiver; onDestroy calls this again, so an
	 * override should give the same answer both times or the receiver stays registered.
	 */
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
        if (regeterLogoutAction()) {
        	try{
			if (!mReceiverTag) {
				// The receiver is given this activity as its LogoutListener; logoutAccount
				// responds by finishing the screen.
				logoutReceiver = new LogoutReceiver(this);
				// 注册广播
				BroadcastCompat.registerReceiver(logoutReceiver, new IntentFilter(
						CoreAction.getActionAccountLogout()));
				mReceiverTag = true;
			}
			}catch(Exception e){}
        }
    }

	/**
	 * Only stored and returned here; nothing in this class reads it to change behavior.
	 */
	private boolean swipeBack = Boolean.TRUE ;
	
	public boolean isSwipeBack(){
		return swipeBack ;
	}
	
	public void setSwipeBack(boolean val){
		swipeBack = val ;
	}
	
	/**
	 * Records the last call to setFullScreen or setUnFullScreen, not the window's actual flags,
	 * which other code can change.
	 */
	private boolean isFullScreen = Boolean.FALSE ;
	
	/**
	 * 显示非全屏
	 */
	public void setUnFullScreen(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = Boolean.FALSE ;
	}
	
	/**
	 * 显示全屏
	 */
	public void setFullScreen(){
		 WindowManager.LayoutParams attrs = getWindow().getAttributes();
         attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
         getWindow().setAttributes(attrs);
         // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations;
         // setUnFullScreen clears both flags set here.
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
         isFullScreen = Boolean.TRUE ;
	}
	
	public boolean isFullScreen(){
		return isFullScreen ;
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		try {
			// Each call replaces the resources' configuration with a default one, so values such
			// as font scale revert: a system font scale of 1.3 is laid out at 1.0.
			Configuration config= new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		}catch(Exception e) {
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
		// Requests a collection after the receiver reference is dropped; the runtime may ignore
		// it.
		System.gc();
	}

	@Override
	public void startActivity(Intent intent) {
		// Copies the title extra from the intent that launched this screen when the new intent has
		// none: launched with title "Orders", starting a detail screen without a title gives it
		// "Orders", while an explicit title, or an empty or missing parent title, leaves the
		// intent unchanged.
		if(!intent.hasExtra(Keys.KEY_TITLE))
		{
			String title = getIntent().getStringExtra(Keys.KEY_TITLE);
			if(!TextUtils.isEmpty(title)) {
				intent.putExtra(Keys.KEY_TITLE, title);
			}
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Same title forwarding as startActivity, applied before the result request.
		if(!intent.hasExtra(Keys.KEY_TITLE))
		{
			String title = getIntent().getStringExtra(Keys.KEY_TITLE);
			if(!TextUtils.isEmpty(title)) {
				intent.putExtra(Keys.KEY_TITLE, title);
			}
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to bound the analytics session of this
		// screen.
		MobclickAgent.onResume(this);
	}

	public final Dialog showNetwrokError(final boolean exitActivity,final Activity activity) {
		// Returns null without showing anything when the target activity is already destroyed;
		// otherwise returns the shown dialog so the caller can dismiss it.
		if(!ActivityUtil.isDestroyed(activity)) {
			PromptDialog diaog = new PromptDialog(activity,0);
			diaog.setContentText(com.cytetor.core.R.string.network_error_title);
			diaog.setCancelable(false);
			diaog.setPositiveListener(com.cytetor.core.R.string.network_settings, new OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					// Opening Wi-Fi settings can fail, for example when no activity handles the
					// action; the exception is printed and the dialog still closes.
					try {
						activity.startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					if (exitActivity) {
						activity.finish();
					}

				}
			});
			diaog.show();
			return diaog ;
		}
		return null ;
	}

	public final Dialog showNetwrokError(final boolean exitActivity) {
		// Shows the dialog on this activity itself.
		return showNetwrokError(exitActivity,this) ;
	}

	public final void showErrorDialog(String text, int okBtnText,
									  final boolean finish) {
		if(!ActivityUtil.isDestroyed(this)) {
			PromptDialog dialog = new PromptDialog(this,0);
			dialog.setContentText(text);
			dialog.setCancelable(false);
			dialog.setPositiveListener(okBtnText, new OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					// Finishes before dismissing; the dialog is not cancelable, so this button is
					// its only way out.
					if (finish) {
						finish();
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	protected boolean isCompatible(int apiLevel) {
		// Example: apiLevel 21 on a device running SDK 19 gives false.
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}


	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Unchecked cast: a wrong T surfaces as a ClassCastException where the result is assigned,
		// not here.
		return (T) findViewById(id);
	}

	protected void showToast(String message) {
		if (!ActivityUtil.isDestroyed(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int message) {
		if (!ActivityUtil.isDestroyed(this)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示错误Toast
	 * 
	 * @param message
	 */
	protected void showErrorToast(final String message) {
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(this, message, 1).show();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BaseActivity.this, message, 1).show();
					}
				});
			}
		}

	}

	protected void showLoadToast(final int message, final int time) {
		if (!ActivityUtil.isDestroyed(this)) {
			// Built once on the calling thread before the thread check, so both branches use the
			// same instance.
			if (null == mToastHelper) {
				mToastHelper = new ToastHelper(this);
			}
			if (SystemUtil.isMainThread()) {
				mToastHelper.showText(getString(message), time);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mToastHelper.showText(getString(message), time);
					}
				});
			}
		}
	}

	protected void showToast(final String message, final int time) {
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				// time is passed as the Toast duration, where the platform expects LENGTH_SHORT or
				// LENGTH_LONG.
				Toast.makeText(this, message, time).show();
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(BaseActivity.this, message, time).show();
					}
				});
			}
		}
	}

}
