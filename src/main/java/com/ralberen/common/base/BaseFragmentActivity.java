/*
 * Base activity for the app's screens. It registers for the account-logout broadcast and finishes
 * itself when logoutAccount is called. It tracks day/night switches and either lets a subclass
 * handle them, recreates itself, or asks the user first. It holds one tracked dialog and one
 * ToastTips at a time: every toast path runs clearToastImpl before building a new ToastTips, and
 * off the main thread the whole sequence is posted through runOnUiThread. Permission checks run
 * through a HiPresenter created by sendCheckPermissions, and the lifecycle and result callbacks
 * forward to it only while it exists. onDestroy releases the receiver, presenter, toolbar and
 * toast in turn.
 */
package com.ralberen.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cytetor.core.R;
import com.ralberen.common.base.action.FinishAction;
import com.ralberen.common.base.receiver.LogoutListener;
import com.ralberen.common.base.receiver.LogoutReceiver;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.view.ToastTips;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.compat.BroadcastCompat;
import com.ralberen.kernel.permission.DialogHiPresenter;
import com.ralberen.kernel.permission.OnFinishListener;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.HiPresenter;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public class BaseFragmentActivity extends FragmentActivity implements LogoutListener {
    /**
     * 是否加入广播事件标识
     */
    private boolean mReceiverTag = false;
    /**
     * Created in onCreate with this activity as its LogoutListener, so the broadcast path ends in
     * logoutAccount.
     */
    private LogoutReceiver logoutReceiver = null;

    /**
     * Only stored and returned through setSwipeBack and isSwipeBack; true by default.
     */
    private boolean swipeBack = Boolean.TRUE;
    /**
     * Night state the activity currently shows; seeded in onCreate and compared in
     * onConfigurationChanged so that only an actual switch of mode triggers work.
     */
    private boolean isDarkMode = false;
    /**
     * Simple name of the runtime subclass, used as the tag in the toast and permission paths.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * 记录是否调用finish方法
     */
    private boolean mFinish = Boolean.FALSE;

    /**
     * Mirrors the last setFullScreen or setUnFullScreen call; it is not read back from the window.
     */
    private boolean isFullScreen = false;

    /**
     * Last dialog shown by showNetwrokError or showDarkTheme; each of them calls clearDialog
     * before replacing it.
     */
    private Dialog mDialog = null;


    protected void post(Runnable runnable) {
        org.prisavex.framework.Lite.task.post(runnable);
    }

    private ToolbarHelper mToolbarHelper;
    private FinishAction mFinishAction;


    /**
     * Wires the back button to a new FinishAction for this activity; finishToobar later releases
     * both, so one of the buildToolbar variants must run before getToolbarHelper returns a helper.
     */
    protected final void setToolbarHelper(ToolbarHelper toolbarHelper) {
        mToolbarHelper = toolbarHelper;
        mFinishAction = new FinishAction(this);
        mToolbarHelper.setBackOnClickListener(mFinishAction);
    }


    /**
     * Returns null until setToolbarHelper runs, and again after finishToobar.
     */
    public final ToolbarHelper getToolbarHelper() {
        return mToolbarHelper;
    }


    protected final void buildToolbar() {
        setToolbarHelper(ToolbarHelper.build(this));
    }


    protected final void buildToolbar(int layoutId) {
        setToolbarHelper(ToolbarHelper.build(this, layoutId));
    }


    /**
     * Clears both click listeners first, then disposes the helper and the FinishAction; nulling
     * the fields turns a repeated call, such as the one in onDestroy, into a no-op.
     */
    protected final void finishToobar() {
        if (mToolbarHelper != null) {
            mToolbarHelper.setBackOnClickListener(null);
            mToolbarHelper.setOkOnClickListener(null);
            mToolbarHelper.dispose();
            mToolbarHelper = null;
        }
        if (mFinishAction != null) {
            mFinishAction.dispose();
            mFinishAction = null;
        }
    }

    /**
     * LogoutListener callback; the receiver built in onCreate is given this activity as its
     * listener. It only finishes, and finish itself ignores repeat calls.
     */
    @Override
    public void logoutAccount() {
        L.i(TAG, "logoutAccount");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(getClass().getSimpleName(), "onCreate");
        // A subclass opts out by overriding regeterLogoutAction; onDestroy asks the same method
        // and checks mReceiverTag, so it unregisters only what was registered here.
        boolean regeter = regeterLogoutAction();
        if (regeter) {
            // A failed registration is swallowed and leaves mReceiverTag false, so onDestroy skips
            // the unregister.
            try {
                logoutReceiver = new LogoutReceiver(this);
                if (null != logoutReceiver) {
                    BroadcastCompat.registerReceiver(logoutReceiver, new IntentFilter(CoreAction.getActionAccountLogout()));
                }
                mReceiverTag = true;
            } catch (Exception e) {

            }
        }
        // The starting night state, against which the first onConfigurationChanged compares; after
        // a recreate, onCreate reads it again.
        isDarkMode = ActivityUtil.isDarkModeStatus(this);
    }

    public boolean isSwipeBack() {
        return swipeBack;
    }

    public void setSwipeBack(final boolean swipeBack) {
        this.swipeBack = swipeBack;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(getClass().getSimpleName(), "onConfigurationChanged");
        if (enableUiModeNight()) {
            // The mask keeps only the night bits of uiMode, e.g.
            // UI_MODE_TYPE_NORMAL|UI_MODE_NIGHT_YES reduces to UI_MODE_NIGHT_YES;
            // UI_MODE_NIGHT_UNDEFINED matches neither case and changes nothing.
            int dayNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (dayNightMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    // Acts only on a switch into night mode. The app-wide default is set first. If
                    // onUiModeNightYes handles the change, isDarkMode is updated; otherwise
                    // isDarkRefreshDialog decides between asking the user through showDarkTheme
                    // and recreating at once.
                    if (!isDarkMode) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        if (onUiModeNightYes()) {
                            isDarkMode = true;
                        } else {
                            //刷新条件
                            //1.开始启动的时候如果已经是夜间模式,那么没有这个事件状态
                            if (isDarkRefreshDialog()) {
                                // Passes false because the switch is from day to night, which
                                // picks the white-text, dark-background styling in showDarkTheme.
                                showDarkTheme(false);
                            } else {
                                recreate();
                            }
                        }
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    // Mirror of the night case for a switch back to day mode, passing true to
                    // showDarkTheme.
                    if (isDarkMode) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        if (onUiModeNightNo()) {
                            isDarkMode = false;
                        } else {
                            if (isDarkRefreshDialog()) {
                                showDarkTheme(true);
                            } else {
                                recreate();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * An override returns true after restyling in place; the default false makes
     * onConfigurationChanged recreate or prompt instead.
     */
    protected boolean onUiModeNightYes() {
        return Boolean.FALSE;
    }

    protected boolean onUiModeNightNo() {
        return Boolean.FALSE;
    }

    @Override
    public Resources getResources() {
        // Every call applies a freshly defaulted Configuration to the activity's resources, so for
        // example fontScale goes back to 1 whatever the system setting is; a failure is printed
        // and the resources are still returned.
        Resources resources = super.getResources();
        try {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    @Override
    public void finish() {
        // mFinish makes finish idempotent: the first call reaches the platform, and later calls,
        // such as a logout broadcast after the user has already left, return at once.
        if (!mFinish) {
            mFinish = Boolean.TRUE;
            super.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i(getClass().getSimpleName(), "onNewIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(getClass().getSimpleName(), "onRestart");
    }

    /**
     * 统计打点
     */
    @Override
    protected void onResume() {
        super.onResume();
        L.i(getClass().getSimpleName(), "onResume");
        // Paired with the MobclickAgent.onPause call in onPause for the analytics session.
        MobclickAgent.onResume(this);

        // Forwards resume only after sendCheckPermissions has created a presenter.
        if (null != mHiPresenter) {
            mHiPresenter.resume();
        }
    }

    public void setUnFullScreen() {
        // Clears the same two flags that setFullScreen adds.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.isFullScreen = Boolean.FALSE;

    }

    public void setFullScreen() {
        // FLAG_FULLSCREEN is set by editing the attributes and writing them back, and
        // FLAG_LAYOUT_NO_LIMITS through addFlags; neither step touches the other window flags.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.isFullScreen = Boolean.TRUE;
    }

    public boolean isFullScreen() {
        return this.isFullScreen;
    }

    public final void clearDialog() {
        // Also runs the clearDialogList hook, so subclasses can dismiss their own dialogs in the
        // same call.
        if (this.mDialog != null && mDialog.isShowing() && !ActivityUtil.isDestroyed(this)) {
            mDialog.dismiss();
            mDialog = null;
        }
        clearDialogList();
    }

    /**
     * exitActivity finishes this activity after opening Wi-Fi settings, and showIgnore adds a
     * button that only dismisses; any tracked dialog is dismissed first so the new one replaces
     * it.
     */
    public final void showNetwrokError(final boolean exitActivity, final boolean showIgnore) {
        if (!ActivityUtil.isDestroyed(this)) {
            clearDialog();
            final PromptDialog dialog = new PromptDialog(this, 0);
            dialog.setContentText(R.string.network_error_title);
            dialog.setCancelable(false);
            dialog.setPositiveListener(R.string.network_settings, new OnPositiveListener() {
                @Override
                public void onClick(Dialog customFragDialog) {
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(wifiSettingsIntent);
                    customFragDialog.dismiss();
                    if (exitActivity) {
                        finish();
                    }
                }
            });
            // Without showIgnore the dialog has only the settings button and cannot be cancelled.
            if (showIgnore) {
                dialog.setNegativeListener(R.string.network_settings_ignore, new OnPositiveListener() {
                    @Override
                    public void onClick(Dialog customFragDialog) {
                        customFragDialog.dismiss();
                    }
                });
            }
            dialog.show();
            dialog.setupNetWorkListener();
            mDialog = dialog;
        }
    }

    /**
     * isDark names the mode being left: true when going from night to day, false when going from
     * day to night, matching the calls in onConfigurationChanged.
     */
    public void showDarkTheme(final boolean isDark) {
        if (!ActivityUtil.isDestroyed(this)) {
            clearDialog();
            final LineCancelDialog dialog = new LineCancelDialog(this);
            dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
            dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
            dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
            dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            dialog.setAnimationEnable(true);
            dialog.setMessageGravity(Gravity.CENTER);
            if (isDark) {//夜间模式→白天模式
                dialog.setContentTextColor(Color.BLACK);
            } else {//白天模式→夜间模式
                dialog.setContentTextColor(Color.WHITE);
                dialog.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            }
            dialog.setContentText(R.string.dialog_dark_refresh);
            dialog.setCancelable(false);
            // The refresh button recreates the activity so onCreate picks up the new night state;
            // the other button keeps the current UI and only clears mDialog.
            dialog.setPositiveListener(R.string.dialog_dark_refresh_left, new OnPositiveListener() {
                @Override
                public void onClick(Dialog customFragDialog) {
                    customFragDialog.dismiss();
                    recreate();
                    mDialog = null;
                }
            });
            dialog.setNegativeListener(R.string.dialog_dark_refresh_right, new OnNegativeListener() {
                @Override
                public void onClick(Dialog customFragDialog) {
                    customFragDialog.dismiss();
                    mDialog = null;
                }
            });
            dialog.show();
            mDialog = dialog;
        }
    }

    /**
     * 是否注册登出广播
     */
    protected boolean regeterLogoutAction() {
        // Defaults to registering. The answer should not change over the activity's life, because
        // onDestroy calls this method again to decide whether to unregister.
        return true;
    }

    /**
     * Return false to make onConfigurationChanged ignore night-mode changes entirely.
     */
    protected boolean enableUiModeNight() {
        return true;
    }

    /**
     * 判断是否使用刷新提示
     */
    protected boolean isDarkRefreshDialog() {
        // false recreates without asking on a mode change; true asks first through showDarkTheme.
        return false;
    }

    /**
     * When true, onPause closes and disposes the current toast.
     */
    protected boolean isPauseClearToast() {
        return true;
    }

    /**
     * This overload neither checks the thread nor calls L.i, so its callers must already be on the
     * UI thread.
     */
    public void showToast(String toast) {
        if (!ActivityUtil.isDestroyed(this)) {
            // Each show disposes the previous ToastTips and builds a new one bound to this
            // activity, so only the latest message remains.
            clearToastImpl();
            mToast = ToastTips.builder(this);
            mToast.showTips(toast);
        }
    }

    public void showToast(final int toast) {
        L.i(TAG, StringCompat.string("showToast-1->", getString(toast)));
        if (!ActivityUtil.isDestroyed(this)) {
            if (SystemUtil.isMainThread()) {
                clearToastImpl();
                mToast = ToastTips.builder(this);
                mToast.showTips(toast);
            } else {
                // Off the main thread the whole clear, build and show sequence is posted, so in
                // this overload mToast is written only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearToastImpl();
                        mToast = ToastTips.builder(BaseFragmentActivity.this);
                        mToast.showTips(toast);
                    }
                });
            }
        }
    }

    public void showToast(final String toast, final int time) {
        L.i(TAG, StringCompat.string("showToast-2->", toast));
        if (!ActivityUtil.isDestroyed(this)) {
            if (SystemUtil.isMainThread()) {
                clearToastImpl();
                mToast = ToastTips.builder(this);
                mToast.showTipsTimeOut(toast, time);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearToastImpl();
                        mToast = ToastTips.builder(BaseFragmentActivity.this);
                        mToast.showTipsTimeOut(toast, time);
                    }
                });
            }
        }
    }

    /**
     * Package-private; at most one instance exists at a time, because every show path calls
     * clearToastImpl before building a new one.
     */
    ToastTips mToast;

    /**
     * Closes, disposes and nulls the toast, so a repeated call does nothing; used by every toast
     * path, by onPause and by onDestroy.
     */
    private void clearToastImpl() {
        if (null != mToast) {
            mToast.closeTips();
            mToast.dispose();
            mToast = null;
        }
    }

    /**
     * Public entry point to clearToastImpl.
     */
    public void clearToask() {
        clearToastImpl();
    }

    public void showToast(final int toast, final int time) {
        L.i(TAG, StringCompat.string("showToast-3->", getString(toast)));
        if (!ActivityUtil.isDestroyed(this)) {
            if (SystemUtil.isMainThread()) {
                clearToastImpl();
                mToast = ToastTips.builder(this);
                mToast.showTipsTimeOut(toast, time);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearToastImpl();
                        mToast = ToastTips.builder(BaseFragmentActivity.this);
                        mToast.showTipsTimeOut(toast, time);
                    }
                });
            }
        }
    }

    public void showErrorToast(final String toast) {
        L.i(TAG, StringCompat.string("showErrorToast-4->", toast));
        if (!ActivityUtil.isDestroyed(this)) {
            if (SystemUtil.isMainThread()) {
                clearToastImpl();
                mToast = ToastTips.builder(this);
                mToast.showTips(toast);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearToastImpl();
                        mToast = ToastTips.builder(BaseFragmentActivity.this);
                        mToast.showTips(toast);
                    }
                });
            }
        }
    }

    public void showErrorToast(final int toast) {
        L.i(TAG, StringCompat.string("showErrorToast-5->", getString(toast)));
        if (!ActivityUtil.isDestroyed(this)) {
            if (SystemUtil.isMainThread()) {
                clearToastImpl();
                mToast = ToastTips.builder(this);
                mToast.showTips(toast);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearToastImpl();
                        mToast = ToastTips.builder(BaseFragmentActivity.this);
                        mToast.showTips(toast);
                    }
                });
            }
        }
    }

    /**
     * Empty hook called by clearDialog; a subclass that shows its own dialogs dismisses them here.
     */
    public void clearDialogList() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i(getClass().getSimpleName(), "onDestroy");
        // Uses the same regeterLogoutAction answer as onCreate together with mReceiverTag, so a
        // skipped or failed registration is never unregistered; the tag is reset first so this
        // runs once.
        boolean regeter = regeterLogoutAction();
        if (regeter && mReceiverTag) {
            mReceiverTag = false;
            if (null != logoutReceiver) {
                BroadcastCompat.unregisterReceiver(logoutReceiver);
                logoutReceiver.dispose();
            }
        }


        // After the receiver, this releases the permission presenter, the toolbar helper and the
        // toast, in that order.
        if (null != mHiPresenter) {
            mHiPresenter.destroy();
        }
        finishToobar();
        clearToastImpl();
    }

    /**
     * 统计打点
     */
    @Override
    protected void onPause() {
        // The toast is cleared when isPauseClearToast allows, before the presenter is paused.
        L.i(getClass().getSimpleName(), "onPause");
        super.onPause();
        MobclickAgent.onPause(this);

        if (isPauseClearToast()) {
            clearToastImpl();
        }

        if (null != mHiPresenter) {
            mHiPresenter.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", Integer.valueOf(requestCode));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only when a presenter exists; an exception from the presenter is printed and
        // swallowed.
        if (null != mHiPresenter) {
            try {
                mHiPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the presenter without the try/catch used for permission
        // results.
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mHiPresenter) {
            mHiPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Set only by sendCheckPermissions when there is something to check; while it is null, every
     * forwarding call above is skipped.
     */
    private HiPresenter mHiPresenter = null;

    protected void sendCheckPermissions(final OnFinishListener listener) {
        // Gets the list from buildCheckPermissions. A null or empty list calls the listener
        // straight away; otherwise HiPermission checks the items using DialogHiPresenter and the
        // listener runs from onFinish. A second call replaces mHiPresenter.
        final List<PermissionItem> mPermissionList = buildCheckPermissions();
        if (null != mPermissionList && !mPermissionList.isEmpty()) {
            mHiPresenter = HiPermission.create(this)
                    .permissions(mPermissionList)
                    .checkMutiPermission(new PermissionCallback() {
                        // Holds the caller's listener for onFinish; it may be null, which onFinish
                        // checks.
                        OnFinishListener onFinishListener = listener;

                        @Override
                        public void onClose() {
                            L.i(TAG, "sendCheckPermissions->onClose");
                        }

                        @Override
                        public void onFinish() {
                            L.i(TAG, "sendCheckPermissions->onFinish");
                            if (null != onFinishListener) {
                                onFinishListener.onCallFinish();
                            }
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            L.i(TAG, "sendCheckPermissions->onDeny");
                            // A denied permission is saved with the permission string as both key
                            // and value, and only when Lite.kvCache is set.
                            if (Lite.kvCache != null) {
                                Lite.kvCache.save(permission, permission);
                            }
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            L.i(TAG, "sendCheckPermissions->onGuarantee");
                        }
                    }, this, DialogHiPresenter.class);


        } else {
            // With nothing to check, the listener fires synchronously, before this method returns.
            if (null != listener) {
                L.i(TAG, "sendCheckPermissions->List.isEmpty");
                listener.onCallFinish();
            }
        }
    }

    /**
     * The default null means no permission check; an override returns the items that
     * sendCheckPermissions should request.
     */
    protected List<PermissionItem> buildCheckPermissions() {
        return null;
    }


}
