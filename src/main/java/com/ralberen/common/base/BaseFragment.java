/*
 * Shared base for the app's fragments. It provides a single tracked network-error dialog, toast
 * display that moves to the UI thread when called from a background thread, and empty hooks for
 * back press, logout, page and network events. Every toast goes through showToastImpl, which
 * builds one ToastTips instance on first use and keeps reusing it. The dialog is kept in mDialog
 * so clearDialog can dismiss the last one shown. Each UI helper first checks that a host activity
 * exists and is not destroyed, so calls made while detached do nothing.
 */
package com.ralberen.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cytetor.core.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.view.ToastTips;
import com.ralberen.kernel.util.L;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import org.prisavex.framework.util.SystemUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    /**
     * String values a caller can hand to onPageEvent; the base implementation of onPageEvent does
     * nothing with either one.
     */
    public static final String EVENT_VISIBLE = "VISIBLE";
    public static final String EVENT_GONE = "GONE";
    public static final int AUTO_EXIT_CODE = 0x01A8;
    /**
     * Only stored and returned through setAutoExit and isAutoExit; nothing in this class acts on
     * it.
     */
    private boolean autoExit = false;
    /**
     * Index assigned by the owner through setPageIndex; it stays 0 until set.
     */
    private int pageIndex;
    /**
     * Last dialog shown by showNetwrokError, kept so clearDialog can dismiss it; null when none is
     * tracked.
     */
    private Dialog mDialog = null;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    /**
     * Delegates to the shared Lite.task poster instead of a view or activity handler; nothing in
     * this class cancels the runnable when the fragment goes away.
     */
    protected void post(Runnable runnable) {
        org.prisavex.framework.Lite.task.post(runnable);
    }

    /**
     * Dismisses only while the dialog is still showing and the activity is alive; a dialog that is
     * already hidden stays referenced until showNetwrokError replaces it.
     */
    public final void clearDialog() {
        if (this.mDialog != null && mDialog.isShowing() && !ActivityUtil.isDestroyed(getActivity())) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public final void showNetwrokError() {
        // Skips the whole method when the fragment is not attached to an activity or that activity
        // is destroyed, because the dialog needs a live activity as its context.
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            PromptDialog dialog = new PromptDialog(getActivity(), 0);
            dialog.setContentText(R.string.network_error_title);
            // Not cancelable, so the only way out is the settings button, which opens Wi-Fi
            // settings and then dismisses the dialog.
            dialog.setCancelable(false);
            dialog.setPositiveListener(R.string.network_settings, new OnPositiveListener() {
                @Override
                public void onClick(Dialog customDialog) {
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(wifiSettingsIntent);
                    customDialog.dismiss();
                }
            });
            dialog.show();
            // Assigned after show() so that clearDialog can find and dismiss it later.
            mDialog = dialog;
        }
    }

    /**
     * Set at construction to the runtime subclass's simple name, e.g. "HomeFragment" for a
     * subclass of that name, and passed as the first argument to every L.i call below.
     */
    private String name = getClass().getSimpleName();

    public String getName() {
        return name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(name, "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        L.i(name, "onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i(name, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(name, "onViewCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.i(name, "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(name, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(name, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a collection right after the base teardown; the runtime treats this only as a
        // hint.
        System.gc();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.i(name, "setUserVisibleHint:-->" + isVisibleToUser);
    }

    /**
     * Every toast helper follows the same shape: return early when detached or destroyed, then
     * call showToastImpl directly on the main thread or through runOnUiThread otherwise, so
     * showToastImpl always runs on the UI thread.
     */
    protected void showErrorToast(final String error) {
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            if (SystemUtil.isMainThread()) {
                showToastImpl(error, 1);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastImpl(error, 1);
                    }
                });
            }
        }
    }

    protected void showLoadToast(final String msg, final int time) {
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            if (SystemUtil.isMainThread()) {
                showToastImpl(msg, 1);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastImpl(msg, 1);
                    }
                });
            }
        }
    }

    protected void showLoadToast(final int msg, final int time) {
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            if (SystemUtil.isMainThread()) {
                // The int overloads resolve the string resource through CoreKit's context, not
                // through the fragment's activity.
                showToastImpl(CoreKit.getContext().getString(msg), 1);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastImpl(CoreKit.getContext().getString(msg), 1);
                    }
                });
            }
        }
    }


    protected void showErrorToast(final int error) {
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            if (SystemUtil.isMainThread()) {
                showToastImpl(CoreKit.getContext().getString(error), 1);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastImpl(CoreKit.getContext().getString(error), 1);
                    }
                });
            }
        }
    }

    protected void showToast(final String error, final int time) {
        if (getActivity() != null && !ActivityUtil.isDestroyed(getActivity())) {
            if (SystemUtil.isMainThread()) {
                showToastImpl(error, time);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastImpl(error, time);
                    }
                });
            }
        }
    }

    /**
     * The ToastTips is built from whichever activity is attached at the first call and is reused
     * for every later message from this fragment.
     */
    protected void showToastImpl(String error, int time) {
        if (null == mToast) {
            mToast = ToastTips.builder(getActivity());
        }
        mToast.showTips(error);
    }

    /**
     * Created by showToastImpl on first use; null until the first toast is shown.
     */
    private ToastTips mToast;

    /**
     * Closes the current tip but keeps the instance for reuse; does nothing if no toast was ever
     * shown.
     */
    public void clearToast() {
        if (null != mToast) {
            mToast.closeTips();
        }
    }

    public boolean isAutoExit() {
        return autoExit;
    }

    public void setAutoExit(final boolean autoExit) {
        this.autoExit = autoExit;
    }

    /**
     * 系统退出处理
     */
    public boolean onBackPressed() {
        // The base answer is false; a subclass returns true from its override when it handles the
        // back press itself.
        return false;
    }

    /**
     * Empty hooks for logout, page events and network changes; a subclass overrides only the ones
     * it needs.
     */
    public void onLogout() {

    }

    public void onPageEvent(String event) {
    }

    public void onNetworkChange() {
    }
}
