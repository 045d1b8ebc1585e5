/*
 * Drives the in-lesson screen. It wires the media engine's room, audio and user callbacks to the
 * route, hosts a hybrid web view that loads a lesson page, and starts camera preview and remote
 * playback once the lesson is accepted. Control runs through createView, which builds the web view
 * and the first URL, then acceptView, which loads the page once and logs into the room. Every
 * loadUrl arms a delayed retry task: 10 seconds for a local URL and 25 seconds for an online one.
 * The reload methods retry locally once, then switch to the online URL, and end the session after
 * repeated online failures.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.hybrid.JSBridgeLive;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.compat.ViewsCompat;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.ailive.R;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.hybrid.cordova.AiWebViewEngine;
import com.quavovo.ailive.hybrid.cordova.AiXWebViewEngine;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.fault.WebReLoadFault;
import com.quavovo.ailive.module.panel.LiveStage;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;

import drl.arch.hybrid.cordova.WebStateCompat;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.util.StringCompat;

/**
 * 上课环境相关
 */
public class LiveStageImpl extends LiveStage implements View.OnClickListener, HybridInterface, OnStarsListener, OnPlayStateListener {

    final String TAG = "LiveStage";

    private View panel;
    private TextureView texture_view_video, texture_view_local_preview;
    private View user_enable_frame;
    private TextView tv_student_name, tv_teacher_name;
    private StateLayout stateLayout;
    private View progressbar_student;
    private View coreWebView;
    private View btn_close;
    /**
     * Set on the first onAccectPreloading call, so the hybrid page is loaded through that path at
     * most once.
     */
    private boolean preloading = false;
    /**
     * Pending delayed tasks scheduled by setupWebFault, kept so they can be removed from Lite.task
     * before a new one is armed or on teardown.
     */
    private WebReLoadFault localWebFault = null;
    private WebReLoadFault onlineWebFault = null;
    /**
     * Number of local reloads allowed before reloadInLocal falls back to the online URL.
     */
    private final int COUNT_RELOAD_LOCAL = 1;
    /**
     * Local and online reload counters only grow, so the fallback decisions in reloadInLocal and
     * reloadInOnline count over the whole life of the stage.
     */
    private int countLoadLocal = 0;
    private int countLoadOnline = 0;
    private View student_load_layout, teacher_load_layout;

    private MultipleWebViewEngine mWebViewFactory;

    /**
     * mWebViewUrl is the URL the next load uses. cacheLoadUrl is the URL last passed to the web
     * view, which setupWebFault inspects to pick the local or online timeout.
     */
    private String mWebViewUrl;
    private String cacheLoadUrl;

    //是否显示错误页面
    private boolean mShowError = false;

    private FrameLayout ailive_webview_layout;


    private AiMediaEngine zeGoEngine;
    private String openId;
    private RouteManager route;

    /**
     * Takes the media engine and route from the module. The route receives room messages, audio
     * frames and user changes, while this stage receives play-state changes and registers on the
     * route for star changes. openId is the current time in milliseconds as text. The web view
     * engine type follows CoreKit.isSmttWebView, and both types share the module downloader.
     */
    public LiveStageImpl(AiData aiData, AiModule aiModule, View parentView) {
        super(aiData, aiModule, parentView);
        zeGoEngine = aiModule.mediaEngine;
        route = aiModule.route;
        openId = String.valueOf(System.currentTimeMillis());
        zeGoEngine.setRoomId(aiData.roomId);
        route.setOnStarsListener(this);
        zeGoEngine.setOnRoomMessageListener(route);
        zeGoEngine.setOnAudioFrameListener(route);
        zeGoEngine.setOnPlayStateListener(this);
        zeGoEngine.setOnZegoRoomUserListener(route);

        if (mWebViewFactory == null) {
            if (CoreKit.isSmttWebView()) {
                mWebViewFactory = new AiXWebViewEngine(this, getModule().downloader);
            } else {
                mWebViewFactory = new AiWebViewEngine(this, getModule().downloader);
            }
        }
    }


    @Override
    public void createView() {
        panel = findViewById(R.id.session_layout);
        ailive_webview_layout = findViewById(R.id.ailive_webview_layout);
        stateLayout = findViewById(R.id.stateLayout);
        user_enable_frame = findViewById(R.id.user_enable_frame);
        texture_view_video = findViewById(R.id.texture_view_video);
        texture_view_local_preview = findViewById(R.id.texture_view_local_preview);

        student_load_layout = findViewById(R.id.student_load_layout);
        teacher_load_layout = findViewById(R.id.teacher_load_layout);

        progressbar_student = findViewById(R.id.progressbar_student);
        tv_student_name = findViewById(R.id.tv_student_name);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        // The close button is looked up inside panel with this stage passed along; onClick
        // finishes the activity.
        btn_close = ViewsCompat.fsol(panel, R.id.btn_close, this);

        // A start type of "3" hides the student name. Otherwise the account nickname is shown when
        // an account exists, and the name is left unset when none does.
        if (TextUtils.equals(getData().startType, "3")) {
            tv_student_name.setVisibility(View.GONE);
        } else {
            AccountItem accountItem = AccountCompat.getAccountItem();
            if (accountItem != null)
                tv_student_name.setText(accountItem.getNickname());
        }

        tv_teacher_name.setText(getData().teacherName);

        // The web view is created and attached before the bridge APIs are registered and the
        // engine is initialised. Only the URL is built here; loading waits for onAccectPreloading.
        createWebViewAddLayout();

        JSBridgeLive.registerFrmApi();
        JSBridgeLive.register(AiLiveApi.RegisterName, AiLiveApi.class);
        AiLiveApi.setRouteListener(route);
        zeGoEngine.initEngine(getData());
        // true selects the local form of the URL, as the first retry in reloadInLocal shows.
        mWebViewUrl = buildWebViewUrl(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        return null;
    }

    @Override
    public void onStarsChange(int star, int type) {
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded to the web view engine after the base class runs.
        super.onPause();
        if (mWebViewFactory != null) {
            mWebViewFactory.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewFactory != null) {
            mWebViewFactory.resume();
        }
    }

    /**
     * Loads the page if it is not loaded yet and posts a type "200" command through the route. It
     * then starts the local camera preview, except for start type "3", which hides the student
     * progress bar instead. Room login comes before stream playback into the video texture.
     */
    private void setupAccept() {
        onAccectPreloading();
        JSONObject obj = new JSONObject();
        obj.put("type", "200");
        getModule().route.postCallReceiveCommand(obj);
        if (TextUtils.equals(getData().startType, "3")) {
            if (null != progressbar_student) {
                progressbar_student.setVisibility(View.GONE);
            }
        } else {
            zeGoEngine.startCamera(texture_view_local_preview, false);
        }
        zeGoEngine.loginRoom();
        zeGoEngine.startPlayingStream(null, texture_view_video);
    }

    @Override
    public void acceptLive() {

    }


    @Override
    public void onAccectPreloading() {
        if (!preloading) {
            preloading = true;
            setupHybridWebView();
        }
    }

    /**
     * Records the URL before loading so setupWebFault can classify it, then arms a new timeout.
     * Without a web view engine nothing happens, not even the timeout.
     */
    private void loadUrl(String url) {
        if (mWebViewFactory != null) {
            if (CoreKit.isDebug() && getModule().aiDebug) {
                showToast(url, Toast.LENGTH_LONG);
            }
            L.i(TAG, StringCompat.string(new String[]{"loadWebView-loadUrl->:", url}));
            cacheLoadUrl = url;
            mWebViewFactory.loadUrl(url);
            setupWebFault();
        }
    }

    /**
     * Cancels both pending timeout tasks; each is removed and dropped only when Lite.task exists.
     */
    void clearWebFault() {
        L.i(TAG, "clearWebFault");
        if (localWebFault != null && Lite.task != null) {
            Lite.task.uiRemove(localWebFault);
            localWebFault = null;
        }

        if (onlineWebFault != null && Lite.task != null) {
            Lite.task.uiRemove(onlineWebFault);
            onlineWebFault = null;
        }
    }

    /**
     * Clears older timeouts first so only one is pending per load. A local URL gets
     * WebReLoadFault(0) after 10,000 ms, and anything else gets WebReLoadFault(1) after 25,000 ms;
     * each task holds this stage.
     */
    void setupWebFault() {
        //清除刷新
        clearWebFault();
        L.i(TAG, "setupWebFault");
        boolean isLocalUrl = isLocalUrl(cacheLoadUrl);
        if (isLocalUrl) {//本地
            if (localWebFault != null) {
                Lite.task.uiRemove(localWebFault);
            }
            localWebFault = new WebReLoadFault(0);
            localWebFault.setLiveStage(this);
            Lite.task.uiTime(10 * 1000L, localWebFault);

        } else {//线上
            if (onlineWebFault != null) {
                Lite.task.uiRemove(onlineWebFault);
            }
            onlineWebFault = new WebReLoadFault(1);
            onlineWebFault.setLiveStage(this);
            Lite.task.uiTime(25 * 1000L, onlineWebFault);
        }
    }

    /**
     * 本地加载失败
     */
    @Override
    public void reloadInLocal() {
        // With COUNT_RELOAD_LOCAL at 1, the first call (count 0) reloads the local URL and leaves
        // the count at 1. The next call sees 1 >= 1, builds the online URL and raises the count to
        // 2, and later calls keep loading online. Each path shows the spinner and reports the URL
        // before loading.
        L.i(TAG, StringCompat.string("reloadInLocal-->fileReloadCount=", countLoadLocal));
        if (countLoadLocal >= COUNT_RELOAD_LOCAL) {
            //转线上模式加载
            showLoading();
            mWebViewUrl = buildWebViewUrl(false);
            reportUrlAction();
            loadUrl(mWebViewUrl);
            countLoadLocal++;
            if (CoreKit.isDebug())
                L.i2(TAG, StringCompat.string(new String[]{"H5本地缓存重新加载一次失败后转线上模式加载"}));
        } else {//重新加载一次 to localUrl
            showLoading();
            mWebViewUrl = buildWebViewUrl(true);
            reportUrlAction();
            loadUrl(mWebViewUrl);
            countLoadLocal++;
            if (CoreKit.isDebug())
                L.i2(TAG, StringCompat.string("H5本地缓存重新加载,count=", countLoadLocal));
        }
    }

    /**
     * Reports event code 11, carrying the web board URI, the web board type and the lesson number,
     * to the "lesson" log channel.
     */
    private void reportUrlAction() {
        // report url log.
        String urlResult = getData().webBoardType;
        LessonEvent webUrlEvent = LessonEvent.build(11, getData().webBoardUri, urlResult);
        webUrlEvent.setLid(getData().lessonNo);
        ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, webUrlEvent.toJSONObject()));
    }

    /**
     * 线上加载失败
     */
    @Override
    public void reloadInOnline() {
        // The counter is checked before it is incremented, so calls with counts 0 to 3 each
        // reload, four reloads in all. The fifth call, with count 4, ends the session with code 2
        // instead.
        L.i(TAG, StringCompat.string("reloadInOnline-->count=", countLoadOnline));
        if (CoreKit.isDebug())
            L.i2(TAG, StringCompat.string("线上模式重新加载,count=", countLoadOnline));
        if (countLoadOnline > 3) {//线上超过三次 退出
            getModule().session.onEndSession(2, "webview-laod-timeout");
            return;
        } else {
            showLoading();
            mWebViewUrl = buildWebViewUrl(false);
            reportUrlAction();
            // The old view is removed and released before a fresh one is created and added, so
            // each online retry runs in a new web view.
            releaseWebViewLayout();
            createWebViewAddLayout();
            loadUrl(mWebViewUrl);
            countLoadOnline++;
        }
    }


    @Override
    public ExposedJsApi getExposedJsApi() {
        return mWebViewFactory;
    }

    /**
     * Adds the view at index 0 only when it is not already the first child, so a repeat call with
     * the same view does not add it twice. Index 0 places it behind the layout's other children.
     */
    private void createWebViewAddLayout() {
        L.i(TAG, "createWebViewAddLayout");
        coreWebView = mWebViewFactory.createWebView();
        View firstView = ailive_webview_layout.getChildAt(0);
        if (firstView != coreWebView) {
            ailive_webview_layout.addView(coreWebView, 0);
        }
    }

    /**
     * Does nothing when no web view was created.
     */
    private void releaseWebViewLayout() {
        L.i(TAG, "releaseWebViewLayout");
        if (coreWebView != null) {
            //先移除
            ailive_webview_layout.removeView(coreWebView);
            //再释放
            if (mWebViewFactory != null)
                mWebViewFactory.releaseWebView();
        }
    }

    /**
     * Detaches the view without releasing it; onDestroy destroys the engine afterwards.
     */
    private void removeWebView() {
        if (coreWebView != null && ailive_webview_layout != null) {
            ailive_webview_layout.removeView(coreWebView);
        }
    }


    // Setup Hybird WebView
    private void setupHybridWebView() {
        L.i(TAG, "setupHybridWebView");
        showLoading();
        loadUrl(mWebViewUrl);
    }


    /**
     * Hands the error display to WebStateCompat, cancels pending timeouts so no reload follows,
     * and hides the spinner.
     */
    @Override
    public void showError(String description) {
        L.i(TAG, new String[]{"showError->", description});
        WebStateCompat.showError(null, mWebViewFactory);
        clearWebFault();
        mShowError = false;
        hideLoading();
    }

    public void dismissError() {
        if (stateLayout != null) {
            stateLayout.setVisibility(View.GONE);
            mShowError = false;
        }
    }

    @Override
    public void showLoading() {
        // The spinner lives in stateLayout; without it, showLoading and hideLoading do nothing.
        if (stateLayout != null) {
            stateLayout.showProgressView();
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (stateLayout != null) {
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void acceptView() {
        // panel must already have been found by createView, since it is used here without a null
        // check.
        panel.setVisibility(View.VISIBLE);
        setupAccept();
    }

    @Override
    public void onDestroy() {
        // Detaches the web view before destroying the engine, and cancels pending timeouts so none
        // fires on the torn-down stage. The close button stays visible only in debug builds with
        // aiDebug set, and it loses its click listener. Static bridge state is cleared and the
        // engine and route references are dropped, so no later call may use them.
        super.onDestroy();
        removeWebView();
        if (mWebViewFactory != null) {
            mWebViewFactory.destroy();
        }
        clearWebFault();
        if (btn_close != null) {
            if (CoreKit.isDebug() && getModule().aiDebug) {
                btn_close.setVisibility(View.VISIBLE);
            } else {
                btn_close.setVisibility(View.GONE);
            }
            btn_close.setOnClickListener(null);
        }
        JSBridgeLive.clear();
        AiLiveApi.setRouteListener(null);
        AiLiveApi.reset();
        this.zeGoEngine = null;
        this.route = null;
    }

    //远端播放状态更新
    @Override
    public void onRemotePlayStateUpdate(boolean success) {
        // Only a failed update hides the teacher loading layout; success leaves it as it is.
        if (teacher_load_layout != null && !success) {
            teacher_load_layout.setVisibility(View.GONE);
        }
    }

    //本地播放状态更新
    @Override
    public void onLocalPlayStateUpdate(boolean success) {
        // Likewise, only a failed local update hides the student loading layout.
        if (student_load_layout != null && !success) {
            student_load_layout.setVisibility(View.GONE);
        }
    }
}
