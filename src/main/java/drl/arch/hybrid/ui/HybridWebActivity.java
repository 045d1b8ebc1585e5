/*
 * Hosts one hybrid web page in an activity: it resolves the launch URL through HybridAppManager
 * into a local or online h5appUrl, creates a web view engine matching the layout chosen for the
 * current platform setting, and loads that URL into it. Back requests from the hardware key, the
 * swipe gesture and the toolbar button each check, in order, an error-page exit, the web history
 * and an in-page back before finishing. Load failures go through showError, which either switches
 * to the online URL, shows an inline error, or schedules a delayed error task; mShowError and
 * changeOnline carry that state into hideLoading. onCreate must fill the URL fields before
 * onCreateHybridWebView, because engine setup loads h5appUrl immediately.
 */
package drl.arch.hybrid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralberen.CoreKit;
import com.ralberen.common.base.action.GoneAction;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;

import drl.arch.hybrid.HybridCompat;
import drl.arch.hybrid.R;
import drl.arch.hybrid.api.HomeApi;
import drl.arch.hybrid.api.PageOption;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.UWebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.cordova.X5WebViewEngine;
import drl.arch.hybrid.error.ErrorNetworkTask;
import drl.arch.hybrid.error.ErrorTask;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.slideback.OnSlide;
import org.prisavex.framework.slideback.SwipeCompat;
import org.prisavex.framework.util.StringCompat;

public class HybridWebActivity extends CordovaActivity implements HybridInterface,
                                                                  NetworkStatus.NStatusListener, OnSlide {
    /**
     * Created once in setupHybridWebView and set to null by disposeWebView, so every later use
     * checks for null first.
     */
    private WebViewEngine mWebViewShell;
    private String mUrl;
    /**
     * h5appUrl is what the engine actually loads; the other four values, together with mUrl, are
     * the inputs HybridAppManager resolves it from.
     */
    private String h5appUrl, h5appId, h5appPath, h5appIndex, h5parameter;
    private boolean canGoBack;
    private boolean swipeBack;
    private boolean pageBack;
    String openId;
    private TextView tv_debug_url;
    private View scroll_debug_view;
    private String TAG = "HybridWebActivity";
    private StateLayout stateLayout;
    private boolean disableBack = false;
    private boolean disableBackMoveTask = false;
    private boolean animBottomToTop = false;
    private boolean fullScreen = true;

    private final int LOAD_MODE_LOADFILE = 1;
    private final int LOAD_MODE_URL = 2;
    /**
     * Stays LOAD_MODE_LOADFILE unless debug mode sees an online URL or changeLoadUrlOnline runs;
     * showError counts repeated failures only in this mode.
     */
    private int loadMode = LOAD_MODE_LOADFILE;

    /**
     * Carries only the URL, so every other option falls back to the defaults read in onCreate.
     */
    public static final Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        return intent;
    }

    /**
     * Launches for a result with request code 222; exitActivity later reports RESULT_OK to that
     * caller.
     */
    public static final void start(Activity activity, String url, String title,
                                   int titleBarColor,
                                   int statusBarColor,
                                   boolean hideTitleBar,
                                   boolean canGoBack,
                                   String appId, String parameter) {
        Intent intent = new Intent(activity, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_TITLE, title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, statusBarColor);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR, hideTitleBar);
        intent.putExtra(Keys.KEY_CAN_GOBACK, canGoBack);
        intent.putExtra(Keys.KEY_H5_APPID, appId);
        intent.putExtra(Keys.KEY_H5_PARAMETER, parameter);
        // A zero color is left out, so onCreate reads the default 0 and builds the standard
        // toolbar.
        if (titleBarColor != 0) {
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, titleBarColor);
        }
        activity.startActivityForResult(intent, 222);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in order to start an
     * activity.
     */
    public static final void start(Context context, String url, boolean newTask) {
        Intent intent = new Intent(context, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final void start(Context context, String url, String title, boolean newTask) {
        Intent intent = new Intent(context, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_TITLE, title);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);
        Intent intent = getIntent();
        boolean hideTitleBar = intent.getBooleanExtra("hideTitleBar", false);
        int titleBarColor = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);
        int statusBarColor = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);
        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, false);
        if (statusBarColor != 0) {
            StatusBarCompat.setStatusBarLightMode(this, statusBarColor);
        }
        disableBack = intent.getBooleanExtra(Keys.KEY_DISABLE_BACK, false);
        Window window = getWindow();
        // In full screen on API 28 and above, the window may also draw into the display cutout
        // area along the short edges.
        if (fullScreen) {
            setFullScreen();
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                } catch (Exception ignored) {
                }
            }
        }
        // When the remote switch is on, a recreated instance closes at once rather than restoring
        // the page.
        if (savedInstanceState != null && ApolloCompat.enable("app_saved_finish", false)) {
            finish();
            return;
        }
        // The same flag decides the engine class in setupHybridWebView, so the layout and the
        // engine always match.
        if (CoreKit.isSmttWebView()) {
            setContentView(R.layout.activity_tbs_hybrid_webview);
        } else {
            setContentView(R.layout.activity_hybrid_webview);
        }
        if (titleBarColor == 0) {
            buildToolbar();
        } else {
            buildToolbar(titleBarColor);
        }
        if (hideTitleBar) {
            getToolbarHelper().hide();
        }
        tv_debug_url = (TextView) findViewById(R.id.tv_debug_url);
        scroll_debug_view = findViewById(R.id.scroll_debug_view);
        h5appId = intent.getStringExtra(Keys.KEY_H5_APPID);
        h5appPath = intent.getStringExtra(Keys.KEY_H5_PATH);
        h5appIndex = intent.getStringExtra(Keys.KEY_H5_INDEX);
        h5parameter = intent.getStringExtra(Keys.KEY_H5_PARAMETER);
        getToolbarHelper().setBackOnClickListener(backlistener);
        String url = intent.getStringExtra("url");
        canGoBack = intent.getBooleanExtra("canGoBack", false);
        swipeBack = intent.getBooleanExtra(Keys.KEY_SWIPE_BACK, true);
        pageBack = intent.getBooleanExtra(Keys.KEY_PAGE_BACK, false);
        String animExit = intent.getStringExtra(Keys.KEY_ANIM);
        if (TextUtils.equals(animExit, "bottom_to_top")) {
            animBottomToTop = true;
        }
        // The raw URL first passes through DarkThemeCompat, then the manager resolves the final
        // h5appUrl from it and the app fields, which is passed through DarkThemeCompat again.
        mUrl = url;
        mUrl = DarkThemeCompat.buildUrl(mUrl);
        h5appUrl = HybridAppManager.getInstance()
                .findH5AppUrl(h5appId, h5appPath, h5appIndex, h5parameter, mUrl);
        h5appUrl = DarkThemeCompat.buildUrl(h5appUrl);
        // Debug builds pick the load mode from the resolved URL: one starting with "file" is
        // toasted for 5000 ms and keeps LOAD_MODE_LOADFILE; any other URL uses LOAD_MODE_URL.
        if (CoreKit.isDebug()) {
            //调试模式使用url离线模式
            if (h5appUrl.startsWith("file")) {
                showToast(h5appUrl, 5000);
                loadMode = LOAD_MODE_LOADFILE;
            } else {
                //在线模式无所谓
                loadMode = LOAD_MODE_URL;
            }
        }
        openId = StringUtil.get32UUID();
        // Runs after every URL field is set, since engine setup starts loading h5appUrl;
        // setDebugInfo follows because it needs the engine to exist.
        onCreateHybridWebView();
        setSwipeBack(swipeBack);
        SwipeCompat.attachToActivity(this, isSwipeBack(), this);
        setDebugInfo(null);
        // Registered here and removed in onDestroy; each network change reaches onNetworkStatus.
        NetworkStatus.getInstance().addNStatusListener(this);
        // Paired with HybridCompat.stop in onStop, keyed by the same app id.
        HybridCompat.create(h5appId);
        disableBackMoveTask = ApolloCompat.enable("disable_back_move_task", false);
        L.ii(TAG, StringCompat.string(new String[]{"url->", mUrl}));
        L.ii(TAG, StringCompat.string(new String[]{"h5url->", h5appUrl}));
    }

    /**
     * Same priority as the back key, minus the disableBack check: an error page exits, then web
     * history is used when canGoBack allows it, then the page's own back handler, and only then
     * the activity finishes.
     */
    @Override public void onSlideBack() {
        if (WebStateCompat.isErrroBack(mWebViewShell)) {
            exitActivity();
            return;
        }
        if (canGoBack && mWebViewShell != null && mWebViewShell.canGoBack()) {
            hideMediaController();
            mWebViewShell.goBack();
            return;
        }
        if (pageBack && mWebViewShell != null) {
            mWebViewShell.onPageBack();
            return;
        }
        exitActivity();
    }

    @Override protected boolean isDarkRefreshDialog() {
        return Boolean.FALSE;
    }

    /**
     * Reuses the existing engine for a new page: replaces the app fields, resolves h5appUrl the
     * same way onCreate does and loads it. The toolbar is shown only when the option carries a
     * non-empty title, and is recolored only for a non-zero color.
     */
    @Override public void loadWebView(PageOption option) {
        this.h5appId = option.h5appId;
        this.h5appPath = option.h5appPath;
        this.h5appIndex = option.h5appIndex;
        this.h5parameter = option.h5parameter;
        mUrl = option.url;
        mUrl = DarkThemeCompat.buildUrl(mUrl);
        h5appUrl = HybridAppManager.getInstance()
                .findH5AppUrl(h5appId, h5appPath, h5appIndex, h5parameter, mUrl);
        h5appUrl = DarkThemeCompat.buildUrl(h5appUrl);
        showLoading();
        loadHybridWebView();
        if (!TextUtils.isEmpty(option.title)) {
            getToolbarHelper().setTitle(option.title);
            getToolbarHelper().show();
            getToolbarHelper().showBack();
        }
        if (option.titleBarColor != 0) {
            getToolbarHelper().setBackgroundColor(option.titleBarColor);
        }
    }

    /**
     * Shows the debug panel only when web debugging is on and both the text view and the engine
     * exist; otherwise it just hides the scroll container. With an error, the app fields are
     * replaced by the error text between separator lines. Clicking the text hands both views to
     * GoneAction.
     */
    void setDebugInfo(String error) {
        if (CoreKit.isDebugWeb() && tv_debug_url != null && mWebViewShell != null) {
            if (TextUtils.isEmpty(error)) {
                String url = StringCompat.string(new String[]{"\n",
                        Lite.api.getApiAgent(),
                        "\n\nUrl=", mUrl, "\n",
                        "\nWebViewUrl=", mWebViewShell.getUrl(),
                        "\n\nlocalUrl=", h5appUrl, "\n",
                        "\nh5appId=", h5appId,
                        "\nh5appIndex=", h5appIndex,
                        "\nh5appPath=", h5appPath,
                        "\nh5parameter=", h5parameter,
                        "\n"
                });
                tv_debug_url.setText(url);
            } else {
                String url = StringCompat.string(new String[]{"\n",
                        Lite.api.getApiAgent(),
                        "\n\nUrl=", mUrl, "\n",
                        "\nWebViewUrl=", mWebViewShell.getUrl(), "\n",
                        "\n------------",
                        "\nerror=", error,
                        "\n------------",
                        "\n"
                });
                tv_debug_url.setText(url);
            }
            if (scroll_debug_view != null) {
                scroll_debug_view.setVisibility(View.VISIBLE);
            }
            tv_debug_url.setVisibility(View.VISIBLE);
            tv_debug_url.setOnClickListener(new GoneAction(tv_debug_url, scroll_debug_view));
        } else {
            if (scroll_debug_view != null) {
                scroll_debug_view.setVisibility(View.GONE);
            }
        }
    }

    @Override protected boolean isShowNetworkErrorExit() {
        return Boolean.FALSE;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The exit animation is applied after super.finish so it overrides the default transition; it
     * runs only for launches with the bottom_to_top anim extra.
     */
    @Override public void finish() {
        super.finish();
        if (animBottomToTop) {
            if (Build.VERSION.SDK_INT == 26) {
                overridePendingTransition(0, R.anim.bottom_out);
            } else {
                overridePendingTransition(0, R.anim.bottom_out);
            }
        }
    }

    /**
     * Nulling the field after disposal makes the lifecycle and back handlers skip the engine from
     * then on.
     */
    public void disposeWebView() {
        L.i(TAG, "disposeWebView");
        if (mWebViewShell != null) {
            mWebViewShell.disposeWebView();
            mWebViewShell = null;
        }
    }

    protected void onCreateHybridWebView() {
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        stateLayout.setShouldPlayAnim(false);
        showLoading();
        setupHybridWebView();
        onCreateHybridMediaController(findViewById(R.id.media_controller_panel),
                mUrl, h5appUrl, h5appId, openId);
    }

    /**
     * Builds the engine only once; a later call with an existing engine does nothing, and an empty
     * h5appUrl creates the engine without loading anything.
     */
    private void setupHybridWebView() {
        if (mWebViewShell == null) {
            if (CoreKit.isSmttWebView()) {
                mWebViewShell =
                        new X5WebViewEngine(this, DownloadCompat.buildDownloadListener(this));
            } else {
                mWebViewShell = new UWebViewEngine(this, DownloadCompat.buildDownloadListener(this));
            }
            mWebViewShell.create(this, null, R.id.webview_hybrid);
            if (!TextUtils.isEmpty(h5appUrl)) {
                mWebViewShell.loadUrl(h5appUrl);
            }
        }
    }

    /**
     * Used by loadWebView; unlike setup it needs an existing engine and shows the loading view
     * before loading.
     */
    private void loadHybridWebView() {
        if (mWebViewShell != null) {
            if (!TextUtils.isEmpty(h5appUrl)) {
                L.i(TAG, new String[]{"loadHybridWebView->", h5appUrl});
                showLoading();
                mWebViewShell.loadUrl(h5appUrl);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (mWebViewShell != null) {
            mWebViewShell.resume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Any exception from pausing the engine is swallowed so it never interrupts onPause.
        try {
            if (mWebViewShell != null) {
                mWebViewShell.pause();
            }
        } catch (Exception ignored) {

        }
    }

    @Override protected void onStop() {
        super.onStop();
        HybridCompat.stop(h5appId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key press is consumed here. Order: an error page exits; disableBack blocks
        // it, optionally moving the task to the background; then history, in-page back, or exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (WebStateCompat.isErrroBack(mWebViewShell)) {
                exitActivity();
                return true;
            }
            if (disableBack) {
                if (disableBackMoveTask) {
                    moveTaskToBack(true);
                }
                return true;
            }
            if (mWebViewShell != null && mWebViewShell.canGoBack() && canGoBack) {
                hideMediaController();
                mWebViewShell.goBack();
                return true;
            } else {
                if (pageBack && mWebViewShell != null) {
                    mWebViewShell.onPageBack();
                } else {
                    exitActivity();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always reports RESULT_OK before finishing, so a caller that started this for a result sees
     * success.
     */
    private void exitActivity() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The toolbar button checks neither disableBack nor pageBack, and does nothing at all once the
     * engine is gone.
     */
    View.OnClickListener backlistener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (mWebViewShell != null) {
                if (WebStateCompat.isErrroBack(mWebViewShell)) {
                    exitActivity();
                    return;
                }
                boolean canGoBack = mWebViewShell.canGoBack();
                L.i(TAG, StringCompat.string("onClick-->canGoBack:", Boolean.valueOf(canGoBack)));
                if (canGoBack && HybridWebActivity.this.canGoBack) {
                    hideMediaController();
                    mWebViewShell.goBack();
                } else {
                    exitActivity();
                }
            }
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // A blank view replaces the layout before the engine is disposed, so the web view is
        // detached from the window first.
        setContentView(new View(CoreKit.getContext()));
        disposeWebView();
        NetworkStatus.getInstance().removeNStatusListener(HybridWebActivity.this);
        backlistener = null;
        mErrorTask = null;
        mErrorNetworkTask = null;
        scroll_debug_view = null;
        if (tv_debug_url != null) {
            tv_debug_url.setOnClickListener(null);
        }
        tv_debug_url = null;
        if (stateLayout != null) {
            stateLayout.removeAllViews();
            stateLayout = null;
        }
        h5appId = null;
        h5appPath = null;
        h5appIndex = null;
        h5parameter = null;
        mUrl = null;
        h5appUrl = null;
        openId = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        L.i(TAG, "onActivityResult->requestCode=", Integer.valueOf(requestCode), " resultCode=",
                Integer.valueOf(resultCode));
        // A successful result for request code 550 that HomeApi marks as back-home is passed to
        // this activity's caller, and this activity closes without giving the result to the
        // engine.
        if (resultCode == Activity.RESULT_OK && 550 == requestCode) {
            if (HomeApi.isActionBackHome(intent)) {
                setResult(Activity.RESULT_OK, HomeApi.buildBackHome());
                finish();
                return;
            }
        }
        // Every other result goes to the engine first, then to the superclass.
        if (mWebViewShell != null) {
            mWebViewShell.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (mWebViewShell != null) {
            mWebViewShell.onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns the engine itself, so it is null after disposeWebView.
     */
    @Override public ExposedJsApi getExposedJsApi() {
        return mWebViewShell;
    }

    @Override public ToolbarHelper getToolBarHelper() {
        return getToolbarHelper();
    }

    /**
     * Falls back to the unresolved mUrl instead of h5appUrl. loadMode becomes LOAD_MODE_URL so
     * later errors skip the retry count, and changeOnline makes the next hideLoading clear the
     * history, which drops the failed local page from back navigation.
     */
    public void changeLoadUrlOnline() {
        if (mWebViewShell != null) {
            showLoading();
            mShowError = false;
            mWebViewShell.loadUrl(mUrl);
            loadMode = LOAD_MODE_URL;
            changeOnline = true;
            setDebugInfo(null);
        }
    }

    private boolean changeOnline = false;
    private boolean mShowError = false;

    @Override public void showError(String description) {
        L.i(TAG, StringCompat.string(new String[]{"showError->", description}));
        if (!TextUtils.isEmpty(description)) {
        }
        // Errors arriving after onDestroy cleared the layout are ignored.
        if (stateLayout == null) {
            return;
        }
        mShowError = true;
        // A description containing net::ERR_FILE_NOT_FOUND marks a missing local file: the page
        // switches online and the manager is asked to download this app id again.
        boolean errorFile =
                !TextUtils.isEmpty(description) && description.indexOf("net::ERR_FILE_NOT_FOUND")
                        > -1;
        if (errorFile) {
            changeLoadUrlOnline();
            HybridAppManager.getInstance().errorReDownload(this.h5appId);
        } else {
            // In file mode the count only grows here. Errors one and two show the inline error; on
            // the third the loading view stays up and ErrorTask runs 1400 ms later, returning
            // before the debug info is updated.
            if (loadMode == LOAD_MODE_LOADFILE) {
                loadErrorCount++;
                if (loadErrorCount > 2) {
                    showLoading();
                    mShowError = false;
                    // Removing a pending task before scheduling again means only the last error in
                    // a burst fires the task.
                    if (mErrorTask != null) {
                        Lite.task.uiRemove(mErrorTask);
                    } else {
                        mErrorTask = new ErrorTask(this);
                    }
                    Lite.task.uiTime(1400L, mErrorTask);
                    return;
                } else {
                    // mShowError is cleared right after the error view is shown, so a later
                    // hideLoading can still hide the state layout.
                    WebStateCompat.showError(null, mWebViewShell);
                    mShowError = false;
                    hideLoading();
                }
            } else {
                WebStateCompat.showError(null, mWebViewShell);
                mShowError = false;
                hideLoading();
            }
        }
        setDebugInfo(description);
    }

    private int loadErrorCount = 0;

    /**
     * Clears the error flag before showing loading so the next hideLoading can close the state
     * layout after the reload.
     */
    public final void onClickErrorAction() {
        mShowError = false;
        showLoading();
        if (mWebViewShell != null) {
            mWebViewShell.reload();
        }
    }

    @Override public void showLoading() {
        L.i(TAG, "showLoading");
        if (stateLayout != null) {
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showProgressView();
        }
    }

    @Override public void hideLoading() {
        L.i(TAG, "hideLoading");
        // While mShowError is true the state layout stays visible, keeping the error on screen.
        if (stateLayout != null && !mShowError) {
            stateLayout.setVisibility(View.GONE);
            stateLayout.showContentView();
        }
        // Runs once after a switch to the online URL, clearing web history so back does not return
        // to the failed page.
        if (changeOnline) {
            changeOnline = false;
            if (mWebViewShell != null) {
                mWebViewShell.clearHistory();
            }
        }
    }

    private ErrorNetworkTask mErrorNetworkTask;
    private ErrorTask mErrorTask;

    /**
     * Debounces network changes: each callback cancels the pending task and reschedules it, so
     * callbacks at 0 ms and 1000 ms run the task once, at 3500 ms.
     */
    @Override public void onNetworkStatus() {
        if (Lite.task != null) {
            if (mErrorNetworkTask == null) {
                mErrorNetworkTask = new ErrorNetworkTask(this);
            } else {
                Lite.task.uiRemove(mErrorNetworkTask);
            }
            Lite.task.uiTime(2500L, mErrorNetworkTask);
        }
    }

    @Override public CordovaActivity getActivity() {
        return this;
    }
}
