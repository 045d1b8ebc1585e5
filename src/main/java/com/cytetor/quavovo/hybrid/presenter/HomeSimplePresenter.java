/*
 * Loads the home H5 page into a web view engine and switches between a local or cached address and
 * an online address when loading fails. create builds the view, then the engine, then registers
 * network and account listeners, and destroy undoes these steps. buildUrl picks the address and
 * records the outcome in loadMode, and mode 2 arms a load timeout. showError decides the recovery
 * path. showLoading and hideLoading drive the state layout, which hideLoading keeps visible while
 * mShowError is set.
 */
package com.cytetor.quavovo.hybrid.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.base.action.GoneAction;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.core.h5app.LinkCompat;
import com.ralberen.kernel.account.AccountListener;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.clean.UserPresenter;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.version.WebAppInfo;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.HomeWebViewEngine;
import drl.arch.hybrid.cordova.HomeX5WebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.fragment.LocalErrorTask;
import drl.arch.hybrid.fragment.TimeOutTask;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

/**
 * 首页 P层，加载 H5 首页，在线地址不可用时回退到 assets 中的本地页面
 */

public class HomeSimplePresenter implements UserPresenter, NetworkStatus.NStatusListener, AccountListener,
        HybridInterface, LocalErrorTask.Callback, TimeOutTask.Callback {

    String TAG = "HomeSimplePresenter";

    private FragmentActivity activity;
    private RelativeLayout mainView;
    private TextView tv_debug_url;
    private WebViewEngine mWebViewShell;
    private String url;


    /**
     * Set by buildUrl: 1 when an online or asset address was found, 2 when none was found or
     * auto-switch was off. Starting at 1 makes the first setupHybridWebView call buildUrl(true).
     * In mode 2 every load from setupHybridWebView or changeLoadUrlOnline arms the 40 s timeout.
     */
    private int loadMode = 1;
    /**
     * True while showError is handling a failure. hideLoading leaves the state layout visible
     * while it is set.
     */
    private boolean mShowError = Boolean.FALSE;

    /**
     * Counts showError failures in mode 1 that are not file-not-found errors. Nothing in this
     * class lowers it, so once it passes 2 every later such failure schedules the local-error task
     * instead of showing the error page.
     */
    private int loadErrorCount = 0;
    /**
     * True between resume and pause.
     */
    private boolean mResume;
    //网页显示地址区域
    private View mWebShell;
    //浏览器加载状态布局
    private StateLayout stateLayout;
    //H5 应用识别Id
    private String h5appId;
    //本机加载失败任务
    private LocalErrorTask mLocalErrorTask;
    //加载超时任务
    private TimeOutTask mTimeOutTask;
    //下载监听器
    AppDownloadListener downloadListener;


    /**
     * Only stores the activity and fixes the H5 app id. Views and the engine are built later, in
     * create.
     */
    public HomeSimplePresenter(FragmentActivity activity) {
        this.activity = activity;
        setH5appId("10000000");
    }

    /**
     * Requires setupView to have assigned mainView first, otherwise it throws a
     * NullPointerException. The cast is unchecked, so a wrong view type fails only where the
     * result is used.
     */
    protected <T extends View> T findView(int id) {
        return (T) mainView.findViewById(id);
    }


    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Asks the account manager to sync again on every resume, as create also does.
     */
    @Override
    public void resume() {
        L.i(TAG, "resume+");
        mResume = Boolean.TRUE;
        AccountManager.getInstance().autoAsync();
        L.i(TAG, "resume-");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        mResume = Boolean.FALSE;
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy+");
        AccountManager.getInstance().removeAccountListener(this);
        NetworkStatus.getInstance().removeNStatusListener(this);
        // The timeout task is disabled as well as removed from the UI queue. The local-error task
        // is only removed.
        if (null != mTimeOutTask) {
            mTimeOutTask.setEnable(Boolean.FALSE);
            Lite.task.uiRemove(mTimeOutTask);
        }
        if (null != mLocalErrorTask) {
            Lite.task.uiRemove(mLocalErrorTask);
        }
        disposeWebView();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        return false;
    }

    /**
     * setupView must run before setupHybridWebView, because the engine's view is attached to
     * mainView. Listeners are added only after both have run.
     */
    @Override
    public void create(Bundle savedInstanceState) {
        L.i(TAG, "create+");
        AccountManager.getInstance().autoAsync();
        setupView();
        setupHybridWebView();
        L.i(TAG, "create-");
        NetworkStatus.getInstance().addNStatusListener(this);
        AccountManager.getInstance().addAccountListener(this);
    }

    /**
     * 初始化界面控件
     */
    void setupView() {
        // Looked up on the activity, so the activity's content view must already be set.
        mainView = getActivity().findViewById(R.id.main_content);

        tv_debug_url = findView(R.id.tv_debug_url);
        stateLayout = findView(R.id.ft_stateLayout);
        // Only in web debug builds does tapping the debug URL text get a GoneAction.
        if (CoreKit.isDebugWeb()) {
            if (null != tv_debug_url) {
                tv_debug_url.setOnClickListener(new GoneAction());
            }
        }
    }

    /**
     * 构建 url 并加载网页及容器初始化
     */
    void setupHybridWebView() {
        // The engine is built once. Later calls reuse it and only reload the address.
        if (null == mWebViewShell) {
            if (CoreKit.isSmttWebView()) {
                mWebViewShell = new HomeX5WebViewEngine(this, downloadListener);
            } else {
                mWebViewShell = new HomeWebViewEngine(this, downloadListener);
            }
            mWebShell = mWebViewShell.create(getActivity());
            if (mainView != null && mWebShell != null) {
                RelativeLayout.LayoutParams mWebParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the web view first in drawing order, beneath siblings such as the
                // state layout.
                mainView.addView(mWebShell, 0, mWebParams);
            }
        }
        //控制入口定位模式 默认自动从缓存查找
        showLoading();
        // loadMode 1 means let buildUrl search the cache and assets. If that search finds nothing,
        // buildUrl sets loadMode to 2, and the check below arms the timeout.
        url = buildUrl(loadMode == 1);
        mWebViewShell.loadUrl(url);
        if (loadMode == 2) {
            setupLoadTimeOutTask();
        }
        debugInfo(null);
    }

    /**
     * Gated by the remote switch "app.home.timeout", which defaults to on. Any earlier task is
     * disabled and removed first, so at most one timeout is pending. It fires after 40000 ms,
     * which is 40 s.
     */
    private void setupLoadTimeOutTask() {
        L.i(TAG, "setupLoadTimeOutTask");
        // 加载超时逻辑
        if (ApolloCompat.enable("app.home.timeout", true)) {
            if (null != mTimeOutTask) {
                mTimeOutTask.setEnable(Boolean.FALSE);
                Lite.task.uiRemove(mTimeOutTask);
                mTimeOutTask = null;
                L.i(TAG, "setupLoadTimeOutTask-clear");
            }
            mTimeOutTask = new TimeOutTask(this, 2);
            Lite.task.uiTime(40000, mTimeOutTask);
            L.i(TAG, "setupLoadTimeOutTask-set");
        }
    }

    /**
     * 将加载切到线上
     */
    @Override
    public void changeLoadUrlOnline() {
        L.i(TAG, "changeLoadUrlOnline");
        // buildUrl(false) always sets loadMode to 2, so this load arms the timeout whenever the
        // switch is on. The error flag is cleared first so hideLoading can hide the overlay again.
        if (mWebViewShell != null) {
            mShowError = Boolean.FALSE;
            showLoading();
            url = buildUrl(Boolean.FALSE);
            mWebViewShell.loadUrl(url);
            if (loadMode == 2) {
                setupLoadTimeOutTask();
            }

        }
        debugInfo(null);
    }

    /**
     * 构建首页加载的 Url
     *
     * @param autoSwitch 是否自动从缓存或 assets 查找地址
     */
    String buildUrl(boolean autoSwitch) {
        L.i(TAG, StringCompat.string("buildUrl->autoSwitch=", autoSwitch));
        String lastUrl = null;
        if (autoSwitch) {
            String appKey = getH5appId();
            WebAppInfo webAppInfo = HybridAppManager.getInstance().findWebApp(appKey, true);
            String onlineUrl = null;
            if (null != webAppInfo) {
                onlineUrl = HybridAppManager.getInstance().findH5AppUrl(appKey, null, null, null, webAppInfo.getOnline_url());
            }
            if (!TextUtils.isEmpty(onlineUrl)) {
                loadMode = 1;
                lastUrl = onlineUrl;
            } else {
                if (LinkCompat.hasAssetH5Uri(appKey)) {
                    lastUrl = LinkCompat.getAssetH5Uri(appKey, null, "index.html");
                    loadMode = 1;
                } else {
                    loadMode = 2;
                }
            }
        } else {
            loadMode = 2;
        }
        String finalUrl = DarkThemeCompat.buildUrl(lastUrl);
        L.i(TAG, StringCompat.string("buildUrl->Url=", finalUrl));
        return finalUrl;
    }


    private void disposeWebView() {
        L.i(TAG, "disposeWebView");
        if (mWebViewShell != null) {
            mWebViewShell.disposeWebView();
        }
    }

    /**
     * Does nothing if the engine has not been created yet.
     */
    public void callJs(String javascriptFunc, JSONObject options) {
        if (mWebViewShell != null) {
            mWebViewShell.callJs(javascriptFunc, options);
        }
    }

    /**
     * 登录状态变化后重新构建地址，地址未变则刷新，否则加载新地址
     */
    @Override
    public void logout() {
        if (mWebViewShell != null) {
            showLoading();
            String lastUrl = buildUrl(Boolean.TRUE);
            String currentUrl = mWebViewShell.getUrl();
            // The engine is resumed before either reload or load.
            mWebViewShell.resume();
            if (TextUtils.equals(lastUrl, currentUrl)) {
                mWebViewShell.reload();
            } else {
                mWebViewShell.loadUrl(lastUrl);
            }
            debugInfo(null);
        }
    }

    /**
     * Acts only in web debug builds with both the engine and the debug text present. It shows the
     * API agent, the web view's current address and the requested address, and adds a delimited
     * error block when error is non-empty.
     */
    void debugInfo(String error) {
        if (CoreKit.isDebugWeb()) {
            if (null != mWebViewShell) {
                if (null != tv_debug_url) {
                    if (TextUtils.isEmpty(error)) {
                        tv_debug_url.setText(StringCompat.string("\n",
                                Lite.api.getApiAgent(),
                                "\n\nWebViewUrl=", mWebViewShell.getUrl(), "\n", "\nUrl=", url, "\n"));
                    } else {
                        tv_debug_url.setText(StringCompat.string("\n",
                                Lite.api.getApiAgent(),
                                "\n\nWebViewUrl=", mWebViewShell.getUrl(), "\n", "\nUrl=", url, "\n", "\n-----------\n", "error=", error, "\n-----------\n"));
                    }
                    tv_debug_url.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onStateChanged(int state, String message, boolean isNfcEnable) {
        L.i(TAG, "onStateChanged->", state);
    }

    @Override
    public void showError(String errMsg) {
        L.i(TAG, StringCompat.string("showError->", errMsg));
        if (null != stateLayout) {
            boolean findError = Boolean.FALSE;
            //asset 文件加载失败，直接返回
            if (errMsg.indexOf("file:///android_asset") > -1) {
                return;
            }
            mShowError = Boolean.TRUE;
            if (!TextUtils.isEmpty(errMsg) && errMsg.indexOf("net::ERR_FILE_NOT_FOUND") > -1) {
                findError = Boolean.TRUE;
            }
            //文件缺失时切换到在线加载，并重新下载 webApp
            if (findError) {
                changeLoadUrlOnline();
                HybridAppManager.getInstance().errorReDownload(getH5appId());
            } else {
                // Example in mode 1: the first two failures show the error page. The third (count
                // 3) shows loading, and the reused task is removed before it is scheduled, so only
                // one is pending. The task runs after 1400 ms, and the method returns without
                // updating the debug text.
                if (loadMode == 1) {
                    loadErrorCount++;
                    if (loadErrorCount > 2) {
                        showLoading();
                        mShowError = Boolean.FALSE;
                        if (null != mLocalErrorTask) {
                            Lite.task.uiRemove(mLocalErrorTask);
                        } else {
                            mLocalErrorTask = new LocalErrorTask(this);
                        }
                        Lite.task.uiTime(1400, mLocalErrorTask);
                        return;
                    }
                    // The flag is cleared right after the error page is shown, so hideLoading can
                    // hide the overlay.
                    WebStateCompat.showError(null, mWebViewShell);
                    mShowError = Boolean.FALSE;
                    hideLoading();
                } else {
                    WebStateCompat.showError(null, mWebViewShell);
                    mShowError = Boolean.FALSE;
                    hideLoading();
                }
            }
            debugInfo(errMsg);
        }

    }

    /**
     * Resets the layout to its content view and hides it, without touching mShowError.
     */
    public void dismissError() {
        if (null != stateLayout) {
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        L.i(TAG, "showLoading+");
        if (null != stateLayout) {
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showProgressView();
        }
        L.i(TAG, "showLoading-");
    }

    /**
     * While mShowError is true the overlay stays visible, so an error view is not hidden by a late
     * hideLoading call.
     */
    @Override
    public void hideLoading() {
        L.i(TAG, "hideLoading+");
        if (null != stateLayout) {
            if (!mShowError) {
                stateLayout.setVisibility(View.GONE);
                stateLayout.showContentView();
            }
        }
        L.i(TAG, "hideLoading-");
    }

    public String getH5appId() {
        return h5appId;
    }

    public void setH5appId(String h5appId) {
        this.h5appId = h5appId;
    }

    /**
     * The engine itself serves as the exposed JS API. It is null before create.
     */
    @Override
    public ExposedJsApi getExposedJsApi() {
        return mWebViewShell;
    }

    /**
     * -----------------------------------------------------------
     *                         未使用方法
     * -----------------------------------------------------------
     */

    @Override
    public int getLayoutId() {
        return R.layout.activity_hybrid_home_v2;
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        return null;
    }

    @Override
    public void onNetworkStatus() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void reloadWebView() {

    }

    @Override
    public void onConfigurationChanged() {

    }
}
