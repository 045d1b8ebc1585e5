/*
 * Runs the in-app update check whenever CoreKit.checkVersion is set. It configures an
 * UpdateAppManager with UpdateAppHttpUtil as transport and turns the returned JSON into an
 * UpdateAppBean. It shows the update dialog when the library reports a new version. The progress
 * dialog shown in onAfter is cancelled by either hasNewApp or noNewApp. Only hasNewApp clears
 * CoreKit.checkVersion, so after a no-update result a later call checks again.
 */
package com.cytetor.quavovo.util;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralberen.CoreKit;
import com.cytetor.quavovo.R;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.VersionData;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

public class VersionCompat {
    public static void checkNewVersion(final FragmentActivity aty){
        // The whole check is gated on this static flag. Once hasNewApp resets it, later calls do
        // nothing until something sets it again.
        if(CoreKit.checkVersion){
            UpdateAppManager.Builder _newBuilder=new UpdateAppManager.Builder();
            _newBuilder.setActivity(aty).setUpdateUrl("http://apk.vendor.example")
                    .setHttpManager(new UpdateAppHttpUtil())
                    .setThemeColor(ContextCompat.getColor(aty, R.color.colorPrimary)).dismissNotificationProgress();
            // Both sides are the same literal, so this branch is always taken and the top picture
            // is always set.
            if ("com.cytetor.quavovo".equals("com.cytetor.quavovo")) {
                _newBuilder.setTopPic(R.mipmap.top_3);
            } else if ("com.cytetor.quavovo".equals("com.ixletro.joytalk")) {
            }
            _newBuilder.build().checkNewApp(new UpdateCallback() {
                @Override
                protected UpdateAppBean parseJson(String json) {

                    UpdateAppBean updateAppBean = new UpdateAppBean();
                    try{
                        // If parsing fails, the Result is null or any later step throws, control
                        // lands in the catch. The bean is then returned untouched, with no update
                        // flag and no version fields set.
                        Result<VersionData> _result=JSON.parseObject(json, new TypeReference<Result<VersionData>>() {
                        });
                        VersionData vData=_result.getData();
                        if(vData!=null){

                            // A package mismatch always gives No. For a match, isOpen sets the
                            // first answer, but that answer survives only when new_version is
                            // "3.1.8" and versionCode is below 47. For example, "3.1.9" with code
                            // 48 or 47 gives Yes and with 46 gives No, while "3.1.8" with 47 gives
                            // No.
                            if(TextUtils.equals("com.cytetor.quavovo",vData.getPkg())){
                                if(vData.isOpen()){
                                    updateAppBean.setUpdate("Yes");
                                }else{
                                    updateAppBean.setUpdate("No");
                                }
                                if(!TextUtils.equals("3.1.8",vData.getNew_version())){
                                    updateAppBean.setUpdate("Yes");
                                    if(vData.getVersionCode()>47){
                                        updateAppBean.setUpdate("Yes");
                                    }else if(vData.getVersionCode()<47){
                                        updateAppBean.setUpdate("No");
                                    }
                                }else{
                                    if(vData.getVersionCode()>47){
                                        updateAppBean.setUpdate("Yes");
                                    }else if(vData.getVersionCode()==47){
                                        updateAppBean.setUpdate("No");
                                    }
                                }
                            }else{
                                updateAppBean.setUpdate("No");
                            }
                            // These fields are filled whenever data is present, even when the
                            // update flag is No, and setConstraint(true) is applied to every bean
                            // built here.
                            updateAppBean.setNewVersion(vData.getNew_version())
                                    .setApkFileUrl(vData.getFile_url())
                                    .setTargetSize(vData.getTarget_size())
                                    .setUpdateLog(vData.getUpdate_log())
                                    .setConstraint(true);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    return updateAppBean;
                }
                @Override
                protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                    try{
                        aty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checks the activity on the UI thread, so the dialog fragment
                                // is not shown on an activity that was destroyed while the check
                                // ran.
                                if(aty!=null&&!ActivityUtil.isDestroyed(aty)) {
                                    updateAppManager.showDialogFragment();

                                }
                            }
                        });
                        // The flag is cleared straight after the dialog is posted, not after it is
                        // shown, so it is off even when the guard above skips the dialog.
                        CoreKit.checkVersion = false;
                        aty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CProgressDialogUtils.cancelProgressDialog(aty);
                            }
                        });
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }

                @Override
                protected void onBefore() {

                }

                @Override
                protected void onAfter() {
                    // Every dialog call goes through runOnUiThread, so the dialog is touched only
                    // on the UI thread, whatever thread calls these callbacks.
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CProgressDialogUtils.showProgressDialog(aty);
                        }
                    });
                }

                @Override
                protected void noNewApp(String error) {
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CProgressDialogUtils.cancelProgressDialog(aty);
                        }
                    });
                }
            });
        }
    }
}
