/*
 * Writes the signed-in user's lesson list through CalendarCompat under the read and write calendar
 * permissions, and asks for those permissions when they are missing. runTask decides hasShowTask
 * through three gates in order. A stored refusal stops it, a prompt shown within 48 hours stops
 * it, and otherwise the fetched list's MD5 is compared with the last one written. When both
 * permissions are already held, runTask writes through update, which clears hasShowTask, so the
 * dialog appears only while a permission is missing. Clear mode instead wipes the stored keys and
 * the written entries.
 */
package com.cytetor.quavovo.queue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.result.CalendarData;
import com.ralberen.remote.result.CalendarLessonInfo;
import com.ralberen.remote.result.CalendarLessonItem;
import com.ralberen.remote.result.Result;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

import retrofit2.Response;

public class TodoAlert extends DialogWrapper {

	final String TAG = "ToDo";

	/**
	 * These cache keys hold the time of the last prompt, the MD5 of the last list written and the
	 * time the user refused; clear mode deletes all three.
	 */
	private final String TIME_KEY = "_todo_time_v1";
	private final String TIME_KEY_DATA_MD5 = "_todo_data_md5_v1";
	private final String	TIME_KEY_REFUSE = "_todo_refuse_v1";

	private WeakReference<Activity> uiActivity = null;

	/** 是否有讀取行事曆權限 */
	private boolean isRead = false;
	/** 是否有寫入行事曆權限 */
	private boolean isWrite = false;
	private CalendarCompat mTodoTask;
	/**
	 * Filled only by the signed-in branch of runTask; update writes nothing while it is null, so a
	 * permission grant after a signed-out run leaves the calendar untouched.
	 */
	private List<CalendarLessonItem> mTodoList = null;

	private boolean wait = false;
	private boolean show = false;
	private boolean hasShowTask = false;
	private boolean clearMode;

	public TodoAlert(Activity activity, boolean clear) {
		this.clearMode = clear;
		this.uiActivity = new WeakReference<Activity>(activity);
		mTodoTask = new CalendarCompat();
	}

	@Override
	public void showUI() {
		L.i(TAG, "showUI");
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		Activity activity = uiActivity.get();
		if (ActivityUtil.isDestroyed(activity)) {
			return;
		}

		// 已經擁有權限 就直接執行
		if (this.isRead && this.isWrite) {
			show = false;
			wait = false;
			hasShowTask = false;
			getUiModerManager().endUITask(this);
			update();
		} else {
			// 彈出提示視窗
			LineCancelDialog dialog = new LineCancelDialog(activity);
			dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
			dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
			dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
			dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
			dialog.setAnimationEnable(true);
			dialog.setTitleVisibility(View.INVISIBLE);
			dialog.setMessageGravity(Gravity.LEFT);
			dialog.setContentText(activity.getString(R.string.tips_todo_permissions));
			dialog.setCancelable(false);
			dialog.setColor(Color.WHITE);
			// Refusing stores the current time, and runTask stops at its first gate whenever this
			// value is present, so the prompt does not return until clear mode deletes it.
			dialog.setPositiveListener(R.string.action_dialog_refuse_v2, new OnPositiveListener() {
				@Override
				public void onClick(Dialog self) {
					self.dismiss();
					getUiModerManager().endUITask(TodoAlert.this);
					Lite.kvCache.save(TIME_KEY_REFUSE, String.valueOf(System.currentTimeMillis()));
				}
			});
			dialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
				@Override
				public void onClick(Dialog self) {
					// Deleting the prompt time keeps the 48-hour gate from blocking a later run
					// once the user has agreed. The UI task is not ended here; the result is
					// handled by onRequestPermissionsResult under the same request code.
					Lite.kvCache.del(TIME_KEY);
					String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
					ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_TODO);
					self.dismiss();
				}
			});
			dialog.show();
			mDialog = dialog;
			Lite.kvCache.save(TIME_KEY, String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode,
				" permissions=", StringCompat.string(permissions), " grantResults=", StringCompat.string(grantResults));
		switch (requestCode) {
			case REQUEST_CODE_TODO:
				// Both permissions are read again from the system rather than from grantResults,
				// so a partial grant leaves update with nothing to do.
				this.isRead = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.READ_CALENDAR);
				this.isWrite = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.WRITE_CALENDAR);
				update();
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void runTask() {
		L.i(TAG, "runTask->clearMode=", clearMode);
		this.isRead = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.READ_CALENDAR);
		this.isWrite = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.WRITE_CALENDAR);
		// Clear mode resets every gate and never shows the dialog; it removes written entries only
		// while both permissions are held.
		if (clearMode) {
			Lite.kvCache.del(TIME_KEY_REFUSE);
			Lite.kvCache.del(TIME_KEY);
			Lite.kvCache.del(TIME_KEY_DATA_MD5);
			if (isRead && isWrite) {
				clearUserTodo();
			}
			hasShowTask = false;
			getUiModerManager().endTask(this);
			return;
		}
		// ##### Model 1  有拒絕過..不再提醒
		String todoRefuseTime = Lite.kvCache.read(TIME_KEY_REFUSE);
		if (!TextUtils.isEmpty(todoRefuseTime)) {
			// 表示已經拒絕過 不再提醒
			hasShowTask = false;
			getUiModerManager().endTask(this);
			return;
		}
		// ##### Model 2 頻率每 48 小時提醒一次
		hasShowTask = true;
		String value = Lite.kvCache.read(TIME_KEY);
		if (!TextUtils.isEmpty(value)) {
			Long cacheTime = Long.parseLong(value);
			Long time = System.currentTimeMillis();
			// 172800000 ms is 48 × 60 × 60 × 1000. A prompt stored 50 hours ago gives 180000000 ms
			// and passes; one stored 10 hours ago gives 36000000 ms and ends the task without a
			// prompt.
			long result = System.currentTimeMillis() - cacheTime;
			L.i(TAG, "cache time=", cacheTime, " format=", DataUtil.makeTime(cacheTime));
			L.i(TAG, "time =", time, " format=", DataUtil.makeTime(time));
			if (result > 0 && result > 172800000) {
				hasShowTask = true;
				L.i(TAG, "time > 48 hour hasShowTask=true");
			} else {
				L.i(TAG, "time < 48 hour hasShowTask=false");
				hasShowTask = false;
				getUiModerManager().endTask(this);
				return;
			}
		}
		// ##### Model 3 設定與資料不同會重新整理  MD5是否一致...
		if (!AccountCompat.isLogin()) {	// 沒有登入
			hasShowTask = false;
			// 清除舊資料
			if (isRead && isWrite) {
				clearUserTodo();
				getUiModerManager().endTask(this);
				return;
			}
		} else {// 已經登入
			// userTodoData calls get_classes on this thread and returns null on any failure, which
			// is handled like an empty list and clears the calendar.
			mTodoList = userTodoData();
			if (mTodoList == null || mTodoList.isEmpty()) { // 沒有備忘事項, 不用提醒  要把之前的事項清空
				L.i(TAG, "todoList size=0");
				hasShowTask = false;
				clearUserTodo();
			} else {
				L.i(TAG, "todoList size=", mTodoList.size());
				// 和之前的比較 是否不同
				String oldMD5 = Lite.kvCache.read(TIME_KEY_DATA_MD5);
				String newMD5 = makeTodoDataMD5Value(mTodoList);
				L.i(TAG, new String[] {"todo oldMD5=", oldMD5});
				L.i(TAG, new String[] {"todo newMD5=", newMD5});
				// Equal hashes mean this exact list was the last one written, so nothing is shown
				// or written; a missing old hash counts as different.
				if (TextUtils.equals(newMD5, oldMD5)) {
					hasShowTask = false;
				} else {
					hasShowTask = true;
				}
			}
		}
		// With permissions already granted the list is written right away, and update sets
		// hasShowTask to false, so no dialog follows.
		if (this.isRead && this.isWrite && hasShowTask) {
			update();
		}
		L.i(TAG, "runTask result hasShowTask=", hasShowTask,
				" isRead=", isRead, " isWrite=", isWrite);
		getUiModerManager().endTask(this);
	}

	/**
	 * 刪除上次行事曆資料
 	 */
	private void clearUserTodo() {
		L.i(TAG, "clearUserTodo");
		if (mTodoTask != null) {
			mTodoTask.deleteCalendar();
		}
		Lite.kvCache.del(TIME_KEY_DATA_MD5);
	}

	/**
	 * 計算資料的MD5以便UI判斷是否需要重新整理.
	 */
	private String makeTodoDataMD5Value(List<CalendarLessonItem> todoList) {
		if (todoList != null && !todoList.isEmpty()) {
			// Builds one string from each item's date followed by the time and lesson type of each
			// of its entries, with no separators. An empty list or empty string returns null, and
			// update then skips saving a hash.
			StringBuffer sBuf = new StringBuffer();
			for(CalendarLessonItem item : todoList) {
				sBuf.append(item.getDate());
				List<CalendarLessonInfo> list = item.getList();
				if (list != null) {
					for (CalendarLessonInfo info : list) {
						sBuf.append(info.getTime());
						sBuf.append(info.getLessontype());
					}
				}
			}
			if (sBuf.length() > 0) {
				return MD5.getStringMD5(sBuf.toString());
			}
		}
		return null;
	}

	/**
	 * 取得用戶課程列表
	 */
	private List<CalendarLessonItem> userTodoData() {
		List<CalendarLessonItem> result = null;
		try {
			Response<Result<CalendarData>> response = Lite.api.get_classes();
			if (response.isSuccessful()) {
				Result<CalendarData> body = response.body();
				if (body != null) {
					CalendarData data = body.getData();
					if (data != null) {
						result = data.getList();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新...
	 */
	private void update() {
		L.i(TAG, "update++ isRead=", isRead, " isWrite=", isWrite);
		if (this.isRead && this.isWrite && hasShowTask) {
			if (mTodoTask != null && mTodoList != null) {
				String newMD5 = makeTodoDataMD5Value(mTodoList);
				int sizeTodo = mTodoList == null ? 0 : mTodoList.size();
				L.i(TAG, "update todo size=", sizeTodo);
				// 刪除所有通知...
				mTodoTask.deleteCalendar();
				mTodoTask.writeCalendar(mTodoList);
				// 儲存...
				hasShowTask = false;
				if (!TextUtils.isEmpty(newMD5)) {
					Lite.kvCache.save(TIME_KEY_DATA_MD5, newMD5);
				}
			}
		}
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
		L.i(TAG, "dispose");
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (uiActivity != null) {
			uiActivity.clear();
		}
		if (mTodoTask != null) {
			mTodoTask = null;
		}
		if (mTodoList != null) {
			mTodoList.clear();
			mTodoList = null;
		}
		uiActivity = null;
	}

	@Override
	public void hideUI() {
	}

	private final int REQUEST_CODE_TODO = 15;
	private Dialog mDialog = null;
}
