/*
 * Handles error and network events for an AiModule: it logs call errors with readable text, shows
 * a non-cancelable network-error dialog and starts a reconnect timer, and ends the session if that
 * timer fires. showConnectError posts the dialog to the UI thread and arms an OverTime with code
 * 100 for 40 seconds. dismissConnectError dismisses the dialog and cancels the timer, and dispose
 * also cancels the timer. Poor-network tips are throttled to at most one every 20 seconds.
 */
package com.quavovo.ailive.module.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.cytetor.core.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.task.OnOverTaskListener;
import com.ralberen.kernel.task.OverTime;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.module.AiError;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.zego.zegoavkit2.error.ZegoError;

import org.prisavex.framework.Lite;

public class AiErrorImpl extends AiError implements OnOverTaskListener {

    /**
     * Minimum gap in milliseconds between two poor-network tips, set to 20 000 in the constructor.
     */
    private final long MIN_POOR_TIME;
    private boolean sdkInit = false;
    private int TIME_OUT_CONNECT = 40 * 1000;
    /**
     * Code passed to OverTime and checked again in onOverTime to recognise this timeout.
     */
    private final int CODE_TIMEOUT_CONNECT = 100;
    private OverTime mOverTime = null;
    private Dialog mDialog = null;
    /**
     * Time of the last poor-network tip; it starts at construction, so no tip shows in the first
     * 20 seconds.
     */
    private long poorTime;

    public AiErrorImpl(AiModule aiModule) {
        super(aiModule);
        poorTime = System.currentTimeMillis();
        MIN_POOR_TIME = 20 * 1000;
    }

    @Override
    public void onInitSDK(int result) {
        // Only result 0 marks the SDK as initialized; other results leave the flag as it was.
        if (0 == result) {
            sdkInit = true;
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        L.i("AiError", "dispose");
        clearTask();

    }
    

    @Override
    public void onCallError(int error) {
        // The text starts from ZegoError and is replaced by fixed messages for a few known codes;
        // it is only logged, not shown.
        String errorText = ZegoError.getErrorMsg(error);
        if (error == 21200007) {
            errorText = "无法连接配置服务器,请检查网络是否正常";
        } else if (error == 21200028) {
            errorText = "连接配置服务器超时,请检查网络是否正常";
        }else if (error == 20000001) {
            errorText = "配置文件解密失败,请检查 AppID 和 AppSign 是否正确";
        }else if (error == 20000002) {
            errorText = "测试环境已过期,请重新申请";
        }else if (error == 20000001) {
            errorText = "环境不对,请确认是否调用SDK接口设置了测试环境";
        }
        L.i("AiError", "onCallError->code=", error, ",error=", errorText);
    }


    @Override
    public void showConnectError() {
        L.i("AiError", "showConnectError");
        // The dialog and timer are set up only when no dialog is showing, so repeated calls while
        // it is visible do not restart the 40-second countdown.
        if (!isShowDialog()) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    AiModule aiModule = getModule();
                    if (aiModule != null) {
                        showNetwrokError(aiModule.activity);
                    }
                }
            });
            // Called after posting, not from inside the posted runnable, so the timer is armed on
            // the calling thread.
            setupTask();
        }
    }

    public void setupTask() {
        L.i("AiError", "setupTask");
        // Any earlier OverTime is cleared before a new one replaces it.
        clearTask();
        mOverTime = new OverTime(CODE_TIMEOUT_CONNECT, this);
        mOverTime.setupTask(TIME_OUT_CONNECT);
    }

    private void  clearTask() {
        L.i("AiError", "clearTask");
        if (mOverTime != null) {
            mOverTime.clearTask();
            mOverTime = null;
        }
    }


    public final void showNetwrokError(final Activity activity) {
        L.i("AiError", "showNetwrokError");
        // Returns early for a destroyed activity, and mDialog then keeps its earlier value.
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        // Dismisses any earlier dialog, so mDialog refers only to the newest one.
        clearDialog(activity);
        PromptDialog pd = new PromptDialog(activity, 0);
        pd.setContentText(R.string.network_error_title);
        pd.setCancelable(false);
        pd.setPositiveListener(R.string.network_settings, new OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {

                // Opens the system Wi-Fi settings page and then closes the dialog.
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(i);

                dialog.dismiss();
            }
        });
        pd.show();
        pd.setupNetWorkListener();
        mDialog = pd;
    }

    private final boolean isShowDialog() {
        L.i("AiError", "isShowDialog");
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        }
        return false;
    }

    private final void clearDialog(Activity activity) {
        if (mDialog != null && activity != null) {
            // mDialog is cleared only when it was showing and the activity is alive; otherwise the
            // reference stays.
            if (mDialog.isShowing() && !ActivityUtil.isDestroyed(activity)) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void dismissConnectError() {
        L.i("AiError", "dismissConnectError");
        final AiModule aiModule = getModule();
        if (aiModule != null) {
            // The dismissal is posted to the UI thread, while the timer is cancelled right away.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    clearDialog(aiModule.activity);
                }
            });
            clearTask();
        }
    }


    @Override
    public void onPoorNetwork() {
        L.i("AiError", "onPoorNetwork");
        long now = System.currentTimeMillis();
        // With MIN_POOR_TIME at 20 000, a call 15 s after the last tip is ignored, and a call at
        // 21 s shows the tip and resets poorTime.
        if (now - poorTime > MIN_POOR_TIME) {
            AiModule aiModule = getModule();
            if (aiModule != null && aiModule.views != null){
                String contentText = CoreKit.getContext().getString(com.quavovo.ailive.R.string.text_poor_network);
                aiModule.views.showStatusTips(contentText,null,null,null);
            }
            // Reset even when the module or its views were null, so the next tip still waits 20
            // seconds.
            poorTime = System.currentTimeMillis();
        }

    }


    @Override
    public void onOverTime(int what) {
        L.i("AiError", "onOverTime->", what);
        // Only the connect timeout ends the session, with code 0 and a reason string.
        if (what == CODE_TIMEOUT_CONNECT) {
            AiModule aiModule = getModule();
            if (aiModule != null) {
                aiModule.session.onEndSession(0, "reconnect timeout");
            }
        }
    }


}
