/*
 * Runs an app-update check as a queued dialog task and shows the update library's dialog when a
 * newer build is reported. runTask builds an UpdateAppManager and calls checkNewApp. The response
 * text goes through readResult2019, and the resulting bean leads to hasNewApp or noNewApp. Both
 * callbacks clear wait, record in hasShowTask whether there is something to show, and hand back to
 * the queue with endTask. showUI then opens the dialog, a cancel ends the UI task, and dispose
 * closes the dialog and drops the manager, callback and activity references.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.appbuilder.UpdateAppHttpUtil;
import com.ralberen.CoreKit;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.remote.result.Result;
import com.ralberen.remote.version.VersionMarsData;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.lang.ref.WeakReference;

public class VersionAlert extends DialogWrapper implements IUpdateDialogFragmentListener {
	
	private  WeakReference<Activity> mActivity = null;
	private UpdateCallbackImpl mUpdateCallbackImpl;
	
	UpdateAppManager updateAppManager;
	
	public VersionAlert(Activity context){
		checkOutService=true;
		mActivity = new WeakReference<Activity>(context);
		mUpdateCallbackImpl = new UpdateCallbackImpl(this);
	}
	
	boolean checkOutService=false;
	
	public VersionAlert(Activity context,boolean checkOutService){
		this.checkOutService=checkOutService;
		mActivity = new WeakReference<Activity>(context);
		mUpdateCallbackImpl = new UpdateCallbackImpl(this);
	}
	
	@Override
	public void runTask() {
		
		// checkVersion is a shared static flag. While it is false this method does nothing, so
		// wait stays true and no callback reports back.
		if(CoreKit.checkVersion) {
			if(updateAppManager != null) {
				updateAppManager = null;
			}
			
			UpdateAppManager.Builder builder = new UpdateAppManager
					.Builder()
					.setActivity(mActivity.get())
					.setUpdateUrl(EnvApi.URL_IM)
					.setHttpManager(new UpdateAppHttpUtil())
					.setThemeColor(ContextCompat.getColor(CoreKit.getContext(), R.color.colorPrimary))
					.dismissNotificationProgress()
					.setUpdateDialogFragmentListener(this);
			builder.setTopPic(R.mipmap.top_3);
			updateAppManager = builder.build();
			updateAppManager.checkNewApp(mUpdateCallbackImpl);	
		}
	}
	
	private boolean wait = true;
	
	@Override
	public boolean isWait() {
		return wait;
	}
	
	private boolean show = false;
	

	@Override
	public void showUI() {
		if(updateAppManager != null) {
			wait = true;
			updateAppManager.showDialogFragment();
			show = true;
		}
	}

	@Override
	public void hideUI() {
		
	}

	@Override
	public boolean isShowUI() {
		return show;
	}

	private boolean hasShowTask = false;
	
	@Override
	public boolean hasShowTask() {
		return hasShowTask;
	}
	
	private class UpdateCallbackImpl extends UpdateCallback {

		private final VersionAlert versionUIModer;
		
		private UpdateCallbackImpl(VersionAlert versionUIModer) {
			this.versionUIModer = versionUIModer;
		}
		
		@Override
		protected void hasNewApp(UpdateAppBean updateAppBean, UpdateAppManager updateAppManager) {
			hasShowTask = true;
			wait = false;
			// A forced update (isConstraint true) turns checkVersion off, so later runTask calls
			// skip the request; an optional update leaves checks on.
			CoreKit.checkVersion = !updateAppBean.isConstraint(); 
			versionUIModer.getUiModerManager().endTask(VersionAlert.this);
		}

		@Override
		protected void noNewApp(String error) {
			super.noNewApp(error);
			hasShowTask = false;
			wait = false;
			versionUIModer.getUiModerManager().endTask(VersionAlert.this);
		}

		@Override
		protected UpdateAppBean parseJson(String json) {
			return readResult2019(json);
		}

		

	}
	
	UpdateAppBean readResult2019(String json) {
		UpdateAppBean updateAppBean = new UpdateAppBean();
		try {
			// The anonymous TypeReference keeps the generic VersionMarsData type, and malformed
			// text throws here and ends in the catch below.
			Result<VersionMarsData> result = JSON.parseObject(json, new TypeReference<Result<VersionMarsData>>(){});
			VersionMarsData data = result.getData();
			if(data != null) {
				
				// Traced outcomes: a name other than "6.8.1" gives Yes for code 700, No for 600
				// and Yes for 681. The name "6.8.1" gives Yes for 700, No for 681, and sets
				// nothing for codes below 681.
				if(!TextUtils.equals("6.8.1", data.getVersion_name())){
					updateAppBean.setUpdate("Yes");
					if(681>data.getVersion_code()){
						updateAppBean.setUpdate("No");
					}else if(681<data.getVersion_code()){
						updateAppBean.setUpdate("Yes");
					}
				} else {
					if(data.getVersion_code()>681){
						updateAppBean.setUpdate("Yes");
					}else if(data.getVersion_code()==681){
						updateAppBean.setUpdate("No");
					}else if(681<data.getVersion_code()){
						updateAppBean.setUpdate("Yes");
					}
				}
				
				updateAppBean.setNewVersion(data.getVersion_name());
				updateAppBean.setApkFileUrl(data.getFile_url());
				
				// A non-empty value from readBrand replaces the file_url set just above.
				String brandUrl = data.readBrand();
				if (!TextUtils.isEmpty(brandUrl)){
					updateAppBean.setApkFileUrl(brandUrl);
				}
				
				updateAppBean.setTargetSize(data.getTarget_size());
				updateAppBean.setUpdateLog(data.getUpdate_log());
				updateAppBean.setConstraint(data.isConstraint());
			} else {
				updateAppBean.setUpdate("No");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return updateAppBean;
	}

	@Override
	public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
		// Uses endUITask rather than endTask, since the fetch task already ended in hasNewApp.
		show = false;
		wait = false;
		getUiModerManager().endUITask(this);
	}

	@Override
	public void dispose() {
		super.dispose();
			
		// Only a dialog this alert showed is closed, found by the tag "dialog" in the activity's
		// support fragment manager.
		if(updateAppManager != null && show && mActivity.get() != null) {
			try {
				// This cast fails for an activity that is not a FragmentActivity, and the empty
				// catch lets the reference clearing below still run.
				FragmentActivity context = (FragmentActivity) mActivity.get();
				Fragment dialog = context.getSupportFragmentManager().findFragmentByTag("dialog");
				if(dialog != null && dialog instanceof DialogFragment) {
					DialogFragment dialogFragment = (DialogFragment) dialog;
					if(dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
						dialogFragment.dismiss();
					}
				}
			} catch(Exception ex) {
				
			}
		}

		updateAppManager = null;
		mUpdateCallbackImpl = null;
		
		if(mActivity != null) {
			mActivity.clear();
		}
		
		this.mActivity = null;
	}
}
