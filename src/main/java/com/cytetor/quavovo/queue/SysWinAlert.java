/*
 * Asks the user to grant the draw-over-other-apps permission, as one step of a dialog queue. On
 * API 23 and up, runTask reads Settings.canDrawOverlays and the DRAWOVERLAYS_HIDE key, then sets
 * isOpened and hasShowTask. showUI shows a two-button dialog only when isOpened is false;
 * otherwise it clears its flags and ends the UI task. Both buttons store the key, so once the user
 * has answered, later runs treat the permission as handled even while it is still missing.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class SysWinAlert extends DialogWrapper {

    private WeakReference<Activity> uiActivity = null;

	/**
	 * Only the presence of this key matters: runTask checks it for emptiness, and the buttons
	 * store the key name itself as the value.
	 */
	final String SAVE_KEY = "DRAWOVERLAYS_HIDE";
	private boolean isOpened = true;
	private boolean wait = true;
	private boolean show = false;
	private boolean hasShowTask = false;

	public SysWinAlert(Activity activity) {
		this.uiActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void showUI() {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		Activity activity = uiActivity.get();
		if (ActivityUtil.isDestroyed(activity)) {
			return;
		}

		if (!isOpened) {
			LineCancelDialog dialog = new LineCancelDialog(activity, 0);
			dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
			dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
			dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
			dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
			dialog.setAnimationEnable(true);
			dialog.setTitleVisibility(View.INVISIBLE);
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.setContentText(activity.getString(R.string.overlay_open_settings));
			dialog.setCancelable(false);
			dialog.setColor(Color.WHITE);
			dialog.setPositiveListener(R.string.action_cancel, new OnPositiveListener() {
				@Override
				public void onClick(Dialog self) {
					self.dismiss();
					if (Lite.kvCache != null) {
						Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
					}
					getUiModerManager().endUITask(SysWinAlert.this);
				}
			});
			dialog.setNegativeListener(R.string.network_settings, new OnNegativeListener() {
				@Override
				public void onClick(Dialog dialog) {
					// The overlay settings screen and canDrawOverlays exist from API 23; below
					// that level the button only dismisses the dialog and stores the key. The
					// package URI opens the page for this app, and a failed start is printed and
					// ignored, so the dialog still closes and the UI task still ends.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						try {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							intent.setData(Uri.parse("package:" + activity.getPackageName()));
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dialog.dismiss();
					if (Lite.kvCache != null) {
						Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
					}
					getUiModerManager().endUITask(SysWinAlert.this);
				}
			});
			dialog.show();
			mDialog = dialog;
		} else {
			show = false;
			wait = false;
			hasShowTask = false;
			getUiModerManager().endUITask(this);
		}
	}

	@Override
	public void runTask() {
		Context context = CoreKit.getContext();
		// Below API 23 no flag changes, so isOpened stays true, hasShowTask stays false and wait
		// stays true, while endTask is still called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isOpened = Settings.canDrawOverlays(context);
			hasShowTask = !isOpened;
			wait = false;
			log(StringCompat.string("DRAWOVERLAYS:", isOpened));

			// With the permission missing, an empty or absent key means the user has not answered
			// yet, so the prompt is kept; any stored value suppresses it.
			if (!isOpened) {
				String time = Lite.kvCache.read(SAVE_KEY, null);
				if (TextUtils.isEmpty(time)) {
					isOpened = false;
					hasShowTask = true;
				} else {
					isOpened = true;
					hasShowTask = false;
				}
			}
		}
		getUiModerManager().endTask(this);
	}

	@Override
	public boolean isWait() {
		return wait;
	}

	@Override
	public boolean isShowUI() {
		return show;
	}

	@Override
	public boolean hasShowTask() {
		return hasShowTask;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (uiActivity != null) {
			uiActivity.clear();
		}
		uiActivity = null;
	}

	@Override
	public void hideUI() {
	}

	Dialog mDialog = null;
}
