/*
 * Prompts the user to turn app notifications back on when they are off, as one step of a dialog
 * queue. runTask reads the system notification setting and a stored marker, then sets isOpened and
 * hasShowTask. showUI either builds a two-button dialog or, when isOpened is true, clears its
 * flags and ends the UI task at once. Choosing cancel stores the marker, so later runs treat
 * notifications as handled. The settings button stores nothing, so the prompt can return.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.ralberen.kernel.util.SettingsCompat;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class NotificationAlert extends DialogWrapper {


	/**
	 * Held weakly so this queued item does not keep the activity alive; showUI returns early once
	 * ActivityUtil reports it destroyed.
	 */
	private WeakReference<Activity> uiActivity = null;


	private boolean isOpened = true;
	private boolean wait = true;
	private boolean show = false;
	private boolean hasShowTask = false;

	public NotificationAlert(Activity activity) {
		this.uiActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void showUI() {
		// Stops a second dialog from stacking when showUI is called while one is still on screen.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		Activity activity = uiActivity.get();
		if (ActivityUtil.isDestroyed(activity)) {
			return;
		}

		if (!isOpened) {
			LineCancelDialog dialog = new LineCancelDialog(activity);
			dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
			dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
			dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
			dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
			dialog.setAnimationEnable(true);
			dialog.setTitleVisibility(View.INVISIBLE);
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.setContentText(activity.getString(R.string.notification_open_settings));
			dialog.setCancelable(false);
			dialog.setColor(Color.WHITE);
			dialog.setPositiveListener(R.string.action_cancel, new OnPositiveListener() {
				@Override
				public void onClick(Dialog self) {
					self.dismiss();
					getUiModerManager().endUITask(NotificationAlert.this);
					// Storing the marker here makes the next runTask set isOpened to true and skip
					// the prompt for as long as notifications stay off.
					if (Lite.kvCache != null) {
						Lite.kvCache.save("NOTIFICATION_HIDE", "2021-09-01 13:17");
					}
				}
			});
			dialog.setNegativeListener(R.string.network_settings, new OnNegativeListener() {
				@Override
				public void onClick(Dialog self) {
					// Unlike cancel, this path leaves the marker unset, so a later runTask that
					// finds notifications still off will show the prompt again.
					SettingsCompat.openSettings(CoreKit.getContext());
					self.dismiss();
					getUiModerManager().endUITask(NotificationAlert.this);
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
		// hasShowTask starts as the inverse of this result and may be cleared below when the
		// stored marker matches.
		isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
		hasShowTask = (!isOpened);
		wait = false;
		log(StringCompat.string("NotificationsEnabled:", isOpened));

		// Once notifications are on, the marker is dropped so that turning them off later prompts
		// again; a stored value other than the exact marker is deleted as well.
		if (isOpened) {
			Lite.kvCache.del("NOTIFICATION_HIDE");
		} else {
			String time = Lite.kvCache.read("NOTIFICATION_HIDE", null);
			if (TextUtils.equals(time, "2021-09-01 13:17")) {
				isOpened = true;
				hasShowTask = false;
			} else {
				Lite.kvCache.del("NOTIFICATION_HIDE");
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
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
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
