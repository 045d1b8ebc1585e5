/*
 * Hosts a live session's web board. createView locates the panel and the state overlay, registers
 * the bridge, builds a web view through one of two engine classes chosen by CoreKit.isSmttWebView,
 * and computes the board URI into Data. acceptView then loads that URI through loadWebView, which
 * arms a WebFault timeout. onHybridInit cancels that timeout once the page reports its bridge is
 * ready. Commands from the page arrive through the LiveRtcApi listeners in onRouteToApp and
 * onReceiveHybridCommand. Lifecycle calls are forwarded to the engine, and onDestroy cancels
 * timers, clears the bridge, detaches views and destroys the engine, in that order.
 */
package com.cytetor.live.stage;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.R;
import com.cytetor.live.hybrid.JSBridgeLive;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.hybrid.cordova.LiveWebViewEngine;
import com.cytetor.live.hybrid.cordova.LiveXWebViewEngine;
import com.cytetor.live.hybrid.listener.OnHybridInitListener;
import com.cytetor.live.hybrid.listener.OnHybridListener;
import com.cytetor.live.hybrid.packet.RTCPacketCompat;
import com.cytetor.live.listener.FileOverTime;
import com.cytetor.live.listener.UrlOverTime;
import com.cytetor.live.module.Data;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.IRtcEngine;
import com.ralberen.CoreKit;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.core.util.JSONCompat;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.task.WebFault;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;

import drl.arch.hybrid.cordova.WebStateCompat;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.rtm.RTSDataInfo;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

/**
 * Description:Web 父 Stage
 */
public class WebStage extends StagePanel implements OnHybridListener, OnHybridInitListener {


    /**
     * Creates the web view, runs JS calls and doubles as the ExposedJsApi. It is null before
     * buildWebView and after onDestroy, which is why every use is null-checked.
     */
    private MultipleWebViewEngine mWebViewFactory;
    private FrameLayout coreWebViewPanel;
    /**
     * The view most recently produced by the engine; buildWebView and rebuildWebView replace it.
     */
    private View mWebView;
    /**
     * Overlay that shows progress or error above the web view. It may not be found in the layout,
     * so each use checks for null.
     */
    private StateLayout stateLayout;

    @Override
    public ExposedJsApi getExposedJsApi() {
        return mWebViewFactory;
    }

    public WebStage(Data data, com.cytetor.live.module.Module module, View container) {
        super(data, module, container);
    }

    @Override
    public void createView() {
        super.createView();
        // The panel must be found before buildWebView, which adds the new web view to it.
        coreWebViewPanel = (FrameLayout) findViewById(R.id.web_view_rtc_panel);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        JSBridgeLive.registerFrmApi();
        LiveRtcApi.setCommandListener(this);

        buildWebView();
        // Writes the final URI and board type into Data; loadWebView and setupWebFault read them
        // later.
        buildWebViewUrlImpl(getData().paintUrl);
        LiveRtcApi.setInitCommandListener(this);
    }

    @Override
    protected boolean isPageFinished() {
        if (mWebViewFactory != null) {
            return mWebViewFactory.isPageFinished();
        }
        return false;
    }

    @Override
    protected void callHybridMethod(String method, String value) {
        if (mWebViewFactory != null) {
            mWebViewFactory.callJs(method, value);
        }
    }

    @Override
    public void leaveChannel() {
        super.leaveChannel();
        // Both branches send "whiteboardExit" with an empty JSON object. Off the main thread the
        // call is posted through uiTask, because WebView methods must run on the UI thread.
        if (SystemUtil.isMainThread()) {
            if (mWebViewFactory != null) {
                JSONObject value = new JSONObject();
                mWebViewFactory.callJs("whiteboardExit", value.toJSONString());
            }
        } else {
            uiTask(new Runnable() {
                @Override
                public void run() {
                    if (mWebViewFactory != null) {
                        JSONObject value = new JSONObject();
                        mWebViewFactory.callJs("whiteboardExit", value.toJSONString());
                    }
                }
            });
        }
    }

    @Override
    public void acceptView() {
        super.acceptView();
        // With preLoad at its initial false, the page starts loading as soon as the view is
        // accepted.
        if (!this.preLoad) {
            loadWebView();
        }

        if (stateLayout != null) {
            stateLayout.setErrorAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry clears mShowError so hideLoading can later dismiss the overlay, shows
                    // progress and reloads the same URI, which also re-arms the timeout.
                    if (mWebViewFactory != null) {
                        mShowError = false;
                        showLoading();
                        loadWebView();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebViewFactory != null) {
            mWebViewFactory.pause();
        }
    }

    /**
     * Key captured at construction; onResume compares against it to notice permission changes made
     * while paused.
     */
    private String permissionKey = LiveRtcApi.permissionKey();

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewFactory != null) {
            mWebViewFactory.resume();
            // Example: the key is A at start and becomes B after a resume, so the page is notified
            // and B is stored. The next resume compares B with B and sends nothing.
            if (mWebViewFactory.isPageFinished() && getData() != null) {
                String newPermissionKey = LiveRtcApi.permissionKey();
                if (!TextUtils.equals(newPermissionKey, permissionKey)) {
                    LiveRtcApi.sendRtcEventToWebPermission(getData().isPad);
                }
                permissionKey = newPermissionKey;
            }
        }
    }

    @Override
    public void onDestroy() throws DestroyException {
        super.onDestroy();
        // Timers are cancelled first so no timeout callback reaches a destroyed engine. The engine
        // is nulled last, so later lifecycle calls become no-ops.
        clearWebFault();
        JSBridgeLive.clear();
        if (stateLayout != null) {
            stateLayout.setErrorAction(null);
        }
        LiveRtcApi.reset();
        checkRemoveWebViews();
        if (mWebViewFactory != null) {
            mWebViewFactory.destroy();
            mWebViewFactory = null;
        }
    }

    void buildWebView() {

        /** 创建WebView|or X5 **/
        if (mWebViewFactory == null) {
            if (CoreKit.isSmttWebView()) {
                mWebViewFactory = new LiveXWebViewEngine(this);
            } else {
                mWebViewFactory = new LiveWebViewEngine(this);
            }
        }
        // Each call takes a fresh view from the engine and clears the engine's state and history
        // before mounting it.
        mWebView = mWebViewFactory.createWebView();
        mWebViewFactory.reset();
        mWebViewFactory.clearHistory();


        L.i("StagePanel", StringCompat.string("buildWebView-->+  hasParent:", mWebView.getParent() != null));
        //此处需要移除
        checkRemoveWebViews();
        L.i("StagePanel", StringCompat.string("buildWebView-->++ hasParent:", mWebView.getParent() != null));
        if (mWebView != null) {
            // Android's addView throws if the child already has a parent, so the view is also
            // detached from any other parent first.
            try {
                ViewGroup first = (ViewGroup) mWebView.getParent();
                if (first != null) {
                    first.removeView(mWebView);
                    L.i("StagePanel", "buildWebView-->+++getParent removeView");
                }
            } catch (Exception ex) {
                L.e("StagePanel", ex);
            }
        }
        // Transparent background lets the content behind the panel show through.
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
        coreWebViewPanel.addView(mWebView);
        // The overlay stays in progress mode until hideLoading or showError runs.
        showLoading();
    }

    /**
     * Expects buildWebView to have created the engine already. It blanks the current page with
     * about:blank before taking a new view. The flag decides whether existing web view children
     * are removed from the panel first.
     */
    public void rebuildWebView(boolean checkRemoveWebViews) {
        L.i("StagePanel", "rebuildWebView+");

        mWebViewFactory.clearHistory();
        mWebViewFactory.loadUrl("about:blank");
        if (checkRemoveWebViews == true) {
            checkRemoveWebViews();
        }

        showLoading();

        mWebView = mWebViewFactory.createWebView();

        mWebViewFactory.reset();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        coreWebViewPanel.addView(mWebView);

        L.i("StagePanel", "rebuildWebView-");
    }

    private void checkRemoveWebViews() {
        L.i("StagePanel", "checkRemoveWebViews+");
        if (coreWebViewPanel != null) {
            int count = coreWebViewPanel.getChildCount();
            L.i("StagePanel", StringCompat.string("checkRemoveWebViews-->Count:", count));
            List<View> removers = new ArrayList<>();
            // Children are collected before any removal, because removing inside this index loop
            // would shift later children down and skip them.
            for (int i = 0; i < count; i++) {
                View child = coreWebViewPanel.getChildAt(i);
                if (child instanceof WebView) {
                    removers.add(child);
                } else if (child instanceof CoreWebView) {
                    removers.add(child);
                }
            }
            for (View view : removers) {
                coreWebViewPanel.removeView(view);
                L.i("StagePanel", StringCompat.string("checkRemoveWebViews-->removeView:", view.getClass().getSimpleName()));
            }
            if (mWebView != null && mWebView.getParent() != null) {
                coreWebViewPanel.removeView(mWebView);
            }
        }
        L.i("StagePanel", "checkRemoveWebViews-");
    }

    /**
     * Sets webBoardType to "2" by default. When h5Type is "1", the type becomes "3" if the app
     * with that id is absent. If the app is present and its lookup returns a URI beginning with
     * "file", the type is "1", which gives a 10 s local timeout; any other non-empty result gives
     * "3".
     */
    private void buildWebViewUrlImpl(String url) {

        boolean hasH5App = HybridAppManager.getInstance().hasH5App("10000100");

        // Default URI is the given url followed by Data-derived parameters built with "&".
        String webBoardUri = StringCompat.string(url, LiveCompat.buildUrlParameter(getData(), "&", false, null));
        String h5Type = getData().h5Type;
        getData().webBoardType = "2";
        if (TextUtils.equals(h5Type, "1")) {
            if (hasH5App) {
                // The fragment passed to the lookup starts with "#", and its parameters are built
                // with "?" plus urlData.
                String ext = StringCompat.string("#", LiveCompat.buildUrlParameter(getData(), "?", true, getData().urlData));
                String h5Uri = HybridAppManager.getInstance().findH5AppUrl("10000100", null, null, ext, url);
                // An empty lookup result leaves webBoardType at "2" and keeps the default URI.
                if (!TextUtils.isEmpty(h5Uri)) {
                    webBoardUri = h5Uri;
                    if (webBoardUri.startsWith("file")) {
                        getData().webBoardType = "1";
                    } else {
                        getData().webBoardType = "3";
                    }
                }
                if (CoreKit.isDebug()) {
                    // Debug builds show the chosen URI for 5 s (1000 * 5 ms).
                    showToast(webBoardUri, 1000 * 5);
                }
            } else {
                getData().webBoardType = "3";
            }
        }
        getData().webBoardUri = webBoardUri;
        L.i("StagePanel", StringCompat.string("uri=", getData().webBoardUri));
    }

    /**
     * Reset to false by each loadWebView and set to true only by onHybridInit.
     */
    private boolean hybridInit = false;

    //----------------------------Set-----------------------------//
    public void loadWebView() {
        L.i("StagePanel", StringCompat.string("loadWebView->WebView=", mWebViewFactory != null));
        if (mWebViewFactory != null) {
            // Cleared before loading so isHybridInit reports false during a reload. The timeout is
            // armed after loadUrl starts.
            hybridInit = false;

            L.i("StagePanel", StringCompat.string("loadWebView-loadUrl->:", getData().webBoardUri));
            mWebViewFactory.loadUrl(getData().webBoardUri);
            setupWebFault();

        }
    }

    /**
     * 只加载本地资源次数
     **/
    private final int COUNT_RELOAD_LOCAL = 1;
    /**
     * Decides in acceptView whether loading waits; only its initial value is used here.
     */
    private boolean preLoad = false;
    private WebFault localWebFault = null;
    private WebFault onlineWebFault = null;

    void clearWebFault() {
        L.i("StagePanel", "clearWebFault");
        // Each timer is disabled and taken off the UI task queue. This is skipped when Lite.task
        // is null.
        if (localWebFault != null && Lite.task != null) {
            localWebFault.setEnable(false);
            Lite.task.uiRemove(localWebFault);
            localWebFault = null;
        }

        if (onlineWebFault != null && Lite.task != null) {
            onlineWebFault.setEnable(false);
            Lite.task.uiRemove(onlineWebFault);
            onlineWebFault = null;
        }


    }

    /**
     * Clears both timers, then arms one based on webBoardType. A type "1" file board gets
     * FileOverTime with COUNT_RELOAD_LOCAL after 10 s; other types get UrlOverTime after 25 s.
     * onHybridInit cancels both, so a callback runs only if the page has not reported ready in
     * time.
     */
    void setupWebFault() {
        //削除
        clearWebFault();

        L.i("StagePanel", "setupWebFault");
        if (getData().webBoardType == "1") {
            if (localWebFault != null) {
                localWebFault.setEnable(false);
                Lite.task.uiRemove(localWebFault);
            }
            localWebFault = new WebFault();
            localWebFault.setCall(new FileOverTime("StagePanel", this, COUNT_RELOAD_LOCAL));
            localWebFault.setEnable(true);
            Lite.task.uiTime(10 * 1000L, localWebFault);
        } else {
            if (onlineWebFault != null) {
                onlineWebFault.setEnable(false);
                Lite.task.uiRemove(onlineWebFault);
            }
            onlineWebFault = new WebFault();
            onlineWebFault.setCall(new UrlOverTime("StagePanel", this));
            onlineWebFault.setEnable(true);
            Lite.task.uiTime(25 * 1000L, onlineWebFault);
        }
    }

    @Override
    public void onRouteToApp(String hybrid, JSONObject body, String type) {
        // Only "updateVideoView" is handled, and pad layouts ignore it. Eight integers are read
        // from body.data and handed on as student and teacher Rects, in x, y, w, h order.
        if (TextUtils.equals(type, "updateVideoView")) {
            if (!getData().isPad && body != null) {
                final JSONObject data = body.getJSONObject("data");
                final int studentX = JSONCompat.readInt("studentX", data);
                final int studentY = JSONCompat.readInt("studentY", data);
                final int studentW = JSONCompat.readInt("studentW", data);
                final int studentH = JSONCompat.readInt("studentH", data);
                final int teacherX = JSONCompat.readInt("teacherX", data);
                final int teacherY = JSONCompat.readInt("teacherY", data);
                final int teacherW = JSONCompat.readInt("teacherW", data);
                final int teacherH = JSONCompat.readInt("teacherH", data);
                onUpdatePhoneVideo(new Rect(studentX, studentY, studentW, studentH), new Rect(teacherX, teacherY, teacherW, teacherH));
            }
        }
    }

    /**
     * Empty hook for subclasses that place phone video views.
     */
    protected void onUpdatePhoneVideo(Rect rectStudent, Rect rectTeacher) {

    }

    @Override
    public void onReceiveHybridCommand(String hybrid, JSONObject body, final int type) {
        L.i("StagePanel", "--onReceiveHybridCommand");
        // Runs the command on the UI thread. Types 1 and 2 toggle speaker or microphone and then
        // refresh the menu. Type 5 flips local video and reports the new state back: if video was
        // enabled, it is disabled and 0 is sent.
        uiTask(new Runnable() {
            @Override
            public void run() {
                // 1: speaker, 2: microphone, 3: hang up, 4: open chat, 5: toggle local video
                if (type == 1) {
                    speakerSwitch();
                    notifyMenuChange();
                } else if (type == 2) {
                    audioSwitch();
                    notifyMenuChange();
                } else if (type == 3) {
                    getModule().session.onHangUpSession();
                } else if (type == 4) {
                    if (!getModule().chat.isOpenChat()) {
                        getModule().chat.openChat();
                    }
                }
                if (type == 5 && getModule() != null) {
                    IRtcEngine rtcEngine = getModule().rtcEngine;
                    if (rtcEngine != null) {
                        boolean enabled = rtcEngine.isEnableLocalVideo();
                        enabled = !enabled;
                        rtcEngine.enableLocalVideo(enabled);
                        LiveRtcApi.receiveCommand(RTCPacketCompat.buildReceiveCommand(5, enabled ? 1 : 0));
                    }
                }
            }
        });
        L.i("StagePanel", StringCompat.string("--onReceiveHybridCommand"));
    }

    @Override
    protected boolean isHybridInit() {
        return hybridInit;
    }


    private boolean mShowError = false;

    @Override
    public void showError(String error) {
        if (!TextUtils.isEmpty(error)) {

            if (getData() != null) {
                RTSDataInfo rtsDataInfo = getData().sessionInfo;
                if (rtsDataInfo != null) {
                    String extra = rtsDataInfo.getExtra();
                    String tips = StringCompat.string(extra);

                }
            }

        }

        // The state shown comes from WebStateCompat.showError given null and the engine.
        // mShowError is then cleared, so hideLoading can hide the overlay.
        WebStateCompat.showError(null, mWebViewFactory);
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
        // The overlay is switched to progress and made visible, after invalidation requests on
        // both the calling and the UI-posted path.
        if (stateLayout != null) {
            stateLayout.invalidate();
            stateLayout.postInvalidate();
            stateLayout.showProgressView();
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // While mShowError is set, the overlay stays up.
        if (stateLayout != null && !mShowError) {
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHybridInit() {
        L.i("StagePanel", "onHybridInit");
        hybridInit = true;
        clearWebFault();
        if (getData() != null) {
            LiveRtcApi.sendRtcEventToWebPermission(getData().isPad);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only after init, since a page that is not yet ready receives the
        // permission state in onHybridInit.
        if (hybridInit && getData() != null) {
            LiveRtcApi.sendRtcEventToWebPermission(getData().isPad);
        }
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        // This stage has no toolbar helper and always returns null.
        return null;
    }
}
