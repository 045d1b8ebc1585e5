/*
 * Fragment that hosts a hybrid web view and acts as its own HybridInterface, so the engine calls
 * back showError, showLoading and hideLoading here. onActivityCreated finds the state layout,
 * creates the engine (the X5 variant when CoreKit.isSmttWebView), and loads a URL that getLoadUrl
 * picks between a local file and the remote url. Remote loads set a TimeOutTask, which an
 * EVENT_CLEAR_LOAD_TIME event for this engine's WebView id cancels through EventManager. Errors
 * either switch to the online URL, show the error view, or after repeated file-mode failures
 * schedule a LocalErrorTask. setUrl, setLocalUrl, setLocalFileIndex and setLoadMode affect the
 * first load only if called before onActivityCreated.
 */
package drl.arch.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.base.WebViewFragment;
import com.ralberen.common.base.action.GoneAction;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.HomeWebViewEngine;
import drl.arch.hybrid.cordova.HomeX5WebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.event.EventManager;
import drl.arch.hybrid.event.OnEventListener;

import java.io.File;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

/**
 * LocalErrorTask and TimeOutTask receive this fragment in their constructors, which is why it
 * implements their Callback interfaces.
 */
public class HybridFragment extends WebViewFragment implements HybridInterface, OnEventListener, LocalErrorTask.Callback,TimeOutTask.Callback{
    /**
     * 加载文件
     */
    public final static int LOAD_MODE_FILE=1;
    /**
     * 加载url
     */
    @Deprecated
    public final static int LOAD_MODE_URL=2;
    /**
     *  assets文件
     * */
    public final static int LOAD_MODE_ASSETS=3;
    private RelativeLayout ft_hybird_layout;
    private TextView tv_debug_url;
    private String url;
    /**
     * URL loaded instead of url when the file at localFileIndex exists.
     */
    private String localUrl;
    /**
     * Filesystem path whose existence decides whether localUrl can be used.
     */
    private String localFileIndex;
    private String openId;
    private StateLayout stateLayout;
    private WebViewEngine mWebViewShell;
    /**
     * getLoadUrl overwrites this with FILE or URL on every call, so the ASSETS default only
     * matters for the first load. There it reads as "not file", so the remote url is chosen.
     */
    private int loadMode=LOAD_MODE_ASSETS;
    private String logTag;
    private HybridInterface hybridInterface=null;
    private View mWebShell;
    /**
     * Cleared in onCreate when CoreKit.getUserAgent() is non-null; while false, the state layout
     * stays hidden and showLoading and hideLoading change nothing.
     */
    private boolean enableLoad=true;
    /**
     * Static, so one listener set through setDownloadListener is passed to every engine created
     * afterwards by any instance.
     */
    private static AppDownloadListener downloadListener;
    private TimeOutTask mTimeOutTask;
    private LocalErrorTask mLocalErrorTask;
    /**
     * While true, hideLoading leaves the state layout visible so an error view is not replaced by
     * content.
     */
    private boolean mShowError=Boolean.FALSE;
    /**
     * Counts errors seen in file mode; the third and later ones schedule LocalErrorTask instead of
     * showing the error.
     */
    private int loadErrorCount=0;
    
    public static void setDownloadListener(AppDownloadListener listener){
        downloadListener=listener;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode=loadMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openId = StringUtil.get32UUID();
        hybridInterface =this;
        // Registered here and removed in onDestroy, so events reach onAppEvent for the fragment's
        // whole life.
        EventManager.getInstance().addOnEventListener(this);
        if(CoreKit.getUserAgent()!=null){
            enableLoad=false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_hybrid_webview, container, false);
        tv_debug_url= (TextView) view.findViewById(R.id.tv_debug_url);
        ft_hybird_layout= (RelativeLayout)view.findViewById(R.id.ft_hybird_layout);
        // The unbraced if wraps the next line, so the GoneAction click listener is attached only
        // in debug-web mode.
        if(CoreKit.isDebugWeb())
        if(tv_debug_url!=null) tv_debug_url.setOnClickListener(new GoneAction());
        return view;
    }

    void setupViews() {
        // Needs getView(), so it can only run after onCreateView; onActivityCreated calls it
        // before the methods that use stateLayout.
        stateLayout = (StateLayout) getView().findViewById(R.id.ft_stateLayout);
        if(!enableLoad){
            stateLayout.setVisibility(View.GONE);
        }
    }

    void setupHybridWebView() {
        // The engine is built once per view; onDestroyView nulls it so a recreated view builds a
        // fresh one. Index 0 puts the web view first among the layout's children, below the views
        // drawn after it.
        if(mWebViewShell==null){
            if(CoreKit.isSmttWebView()){
                mWebViewShell= new HomeX5WebViewEngine(hybridInterface,downloadListener);
            }else {
                mWebViewShell= new HomeWebViewEngine(hybridInterface,downloadListener);
            }
            mWebShell=mWebViewShell.create(getActivity());
            if(ft_hybird_layout!=null&&mWebShell!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ft_hybird_layout.addView(mWebShell,0,params);
            }
        }
        showLoading();
        // The argument is true only when loadMode is already FILE. With the ASSETS default it is
        // false, so url is loaded and loadMode becomes URL.
        mWebViewShell.loadUrl(getLoadUrl(this.loadMode == LOAD_MODE_FILE));
        // This reads the loadMode getLoadUrl just set, so the timeout is set only when the remote
        // url was chosen.
        if(loadMode==LOAD_MODE_URL){
            setupLoadTimeOutTask();
        }
        debugInfo(null);
    }

    @Override
    public void changeLoadUrlOnline() {
        L.i(logTag,"changeLoadUrlOnline");
        if(mWebViewShell!=null) {
            // Cleared before showing loading so hideLoading can hide the state layout once the
            // online page loads.
            mShowError=false;
            showLoading();
            mWebViewShell.loadUrl(getLoadUrl(Boolean.FALSE));
            if(loadMode==LOAD_MODE_URL){
                setupLoadTimeOutTask();
            }
        }
        debugInfo(null);
    }

    @Override
    public void reloadWebView() {
    }

    String getLoadUrl(boolean useSpecialLocalIndex){
        L.i(logTag,StringCompat.string("getLoadUrl+ ,localUrl=",localUrl," ,localFileIndex=",localFileIndex));
        String loadUrl;
        // The local page is used only when the flag is true, both strings are non-empty and the
        // file exists; every other case falls back to url. For example, an existing localFileIndex
        // file gives localUrl with FILE, and a missing one gives url with URL.
        if (useSpecialLocalIndex&&!TextUtils.isEmpty(localUrl)&&!TextUtils.isEmpty(localFileIndex)) {
            File file = new File(localFileIndex);
            L.i(logTag, StringCompat.string("getLoadUrl-localFileIndex:", localFileIndex));
            L.i(logTag, StringCompat.string("getLoadUrl-localUrl:", localUrl));
            if(file.exists() ){
                loadUrl=localUrl;
                // Setting loadMode here is a side effect that showError and the timeout setup rely
                // on.
                loadMode=LOAD_MODE_FILE;
            }else {
                loadMode=LOAD_MODE_URL;
                loadUrl=url;
            }
        }else{
            loadUrl=url;
            loadMode=LOAD_MODE_URL;
        }
        L.i(logTag,StringCompat.string("getLoadUrl-",loadUrl));
        return loadUrl;
    }

    private void disposeWebView(){
        L.i(logTag,"disposeWebView");
        if(mWebViewShell!=null)mWebViewShell.disposeWebView();
    }

    @Override
    public void onRebuildWebView() {
        L.i(logTag,"onRebuildWebView");
        if(mWebViewShell!=null){
            // Reuses the existing engine to build a new view and reloads preferring the local
            // file. Unlike setupHybridWebView, it neither shows loading nor sets a timeout.
            mWebShell=mWebViewShell.create(getActivity());
            if(ft_hybird_layout!=null&&mWebShell!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ft_hybird_layout.addView(mWebShell,0,params);
            }
            mWebViewShell.loadUrl(getLoadUrl(true));
            debugInfo(null);
        }
    }

    @Override
    public void onDestroyWebView() {
        if(ft_hybird_layout!=null&&mWebShell!=null){
            // The view is detached from the layout before the engine is disposed.
            ft_hybird_layout.removeView(mWebShell);
        }
        disposeWebView();
    }

    @Override
    public void evaluateJavascript(String script, JSONObject data) {
        if(mWebViewShell!=null) mWebViewShell.callJs(script,data);
    }

    @Override
    public void onLogout() {
       super.onLogout();
       if(mWebViewShell!=null){
           showLoading();
           // getLoadUrl(TRUE) also resets loadMode. When the target equals the engine's current
           // URL the page is reloaded in place; otherwise the new URL is loaded.
           String loadUrl=getLoadUrl(Boolean.TRUE);
           String webViewUrl=mWebViewShell.getUrl();
           mWebViewShell.resume();
           if(TextUtils.equals(loadUrl,webViewUrl)){
               mWebViewShell.reload();
           }else {
               mWebViewShell.loadUrl(loadUrl);
           }
           debugInfo(null);
       }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the state layout must exist before setupHybridWebView calls showLoading
        // and before setupActions attaches the error action.
        setupViews();
        setupHybridWebView();
        setupActions();
    }

    void setupActions() {
        stateLayout.setErrorAction(new ErrorAction(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageEvent(String event) {
        if(mWebViewShell!=null){
            L.i(logTag,"pageUrl->",mWebViewShell.getUrl());
            // The engine gets the page event before the superclass handles it.
            mWebViewShell.pageEvent(event);
        }
        super.onPageEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mWebViewShell!=null) mWebViewShell.resume();
    }

    void debugInfo(String message) {
        // Only in debug-web mode. A null or empty message shows the API agent and both URLs; any
        // other message is added below them between separator lines.
        if(CoreKit.isDebugWeb()) {
            if (null != mWebViewShell&&tv_debug_url!= null) {
                if (TextUtils.isEmpty(message)) {
                    tv_debug_url.setText(
                            StringCompat.string(
                                    "\n",Lite.api.getApiAgent() ,
                                    "\n\nWebViewUrl=", mWebViewShell.getUrl(),
                                    "\n","\nUrl=", url, "\n"
                            )
                    );
                } else {
                    tv_debug_url.setText(
                            StringCompat.string(
                                    "\n",Lite.api.getApiAgent() ,
                                    "\n\nWebViewUrl=", mWebViewShell.getUrl(),
                                    "\n","\nUrl=", url, "\n",
                                    "\n-----------\n",
                                    "error=", message, "\n-----------\n"
                            )
                    );
                }
                tv_debug_url.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown, the root and the web view are redrawn after 500 ms. When hidden, the web
        // view becomes INVISIBLE, which keeps its layout space.
        if(isVisibleToUser){
            if(getView()!=null){
                getView().postInvalidateDelayed(500);
                if(mWebShell!=null){
                    mWebShell.postInvalidateDelayed(500);
                }
            }
            if(mWebShell!=null) mWebShell.setVisibility(View.VISIBLE);
            debugInfo(null);
        }else{
            if(mWebShell!=null) mWebShell.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposeWebView();
        // Nulling both references makes the next setupHybridWebView build a new engine and view.
        mWebViewShell=null;
        mWebShell=null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeOnEventListener(this);
        // A pending timeout is turned off with setEnable(false) and removed from Lite.task before
        // the reference is dropped.
        if(mTimeOutTask!=null){
            mTimeOutTask.setEnable(false);
            Lite.task.uiRemove(mTimeOutTask);
            mTimeOutTask=null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(mWebViewShell!=null) mWebViewShell.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        // The engine itself serves as the exposed JS API, so this returns null after
        // onDestroyView.
        return mWebViewShell;
    }

    @Override
    public void onNetworkChange() {
        super.onNetworkChange();
        // The preferred URL is computed here, which also resets loadMode before WebStateCompat
        // acts.
        WebStateCompat.onNetworkChange(mWebViewShell,getLoadUrl(true));
    }

    @Override
    public void showError(String error) {
        L.i(logTag,StringCompat.string("showError->",error));
        if (stateLayout != null) {
            //过滤本地错误
            if (error.indexOf("file:///android_asset") > -1) {
                return;
            }
            mShowError=true;
            boolean isFileNotFound = false;
            // A file-not-found error switches to the online URL and asks HybridAppManager to
            // download this fragment's H5 app again.
            if (!TextUtils.isEmpty(error) && error.indexOf("net::ERR_FILE_NOT_FOUND") > -1){
                isFileNotFound = true;
            }
            if(isFileNotFound) {
                changeLoadUrlOnline();
                HybridAppManager.getInstance().errorReDownload(getH5appId());
            }else {
                // In file mode the first two errors show the error view. From the third on,
                // loading stays visible and LocalErrorTask is scheduled with 1400 instead. URL
                // mode always shows the error view.
                if (loadMode == LOAD_MODE_FILE) {
                    loadErrorCount ++;
                    if (loadErrorCount > 2) {
                        showLoading();
                        mShowError=false;
                        // One task is created and reused; any pending run is removed before
                        // rescheduling, so repeated errors leave a single pending run.
                        if (mLocalErrorTask != null) {
                            Lite.task.uiRemove(mLocalErrorTask);
                        } else {
                            mLocalErrorTask = new LocalErrorTask(this);
                        }
                        Lite.task.uiTime(1400, mLocalErrorTask);
                        return;
                    }else {
                        WebStateCompat.showError(null,mWebViewShell);
                        // Reset before hideLoading so the loading state can hide while
                        // WebStateCompat shows the error.
                        mShowError=false;
                        hideLoading();
                    }
                }else {
                    WebStateCompat.showError(null,mWebViewShell);
                    mShowError=false;
                    hideLoading();
                }
            }
            debugInfo(error);
        }
    }

    public void onErrorActioin() {
        // Called from ErrorAction's click; clears the error flag so the reload's hideLoading can
        // hide the state layout.
        mShowError=false;
        showLoading();
        if(mWebViewShell!=null) mWebViewShell.reload();
    }

    @Override
    public void showLoading() {
        L.i(logTag,"showLoading+");
        if(enableLoad){
            if(stateLayout!=null){
                stateLayout.setVisibility(View.VISIBLE);
                stateLayout.showProgressView();
            }
        }
        L.i(logTag,"showLoading-");
    }

    @Override
    public void hideLoading() {
        L.i(logTag,"hideLoading+");
        if(enableLoad){
            // Hiding is skipped while mShowError is set, so a visible error is not covered.
            if(stateLayout!=null && !mShowError){
                stateLayout.setVisibility(View.GONE);
                stateLayout.showContentView();
            }
        }
        L.i(logTag,"hideLoading-");
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        // Returns null, so this fragment supplies no toolbar helper.
        return null;
    }

    public  void setLocalUrl(String localUrl){
        this.localUrl=localUrl;
    }

    public void setLocalFileIndex(String localFileIndex) {
        this.localFileIndex = localFileIndex;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    private void setupLoadTimeOutTask(){
        L.i(logTag,"setupLoadTimeOutTask");
        // Skipped entirely when ApolloCompat reports "app.home.timeout" off; the default is true.
        if(!ApolloCompat.enable("app.home.timeout",true)) return;
        // Any earlier timeout is disabled and removed first, so a new load does not leave an old
        // one pending.
        if(mTimeOutTask!=null) {
            mTimeOutTask.setEnable(false);
            Lite.task.uiRemove(mTimeOutTask);
            mTimeOutTask=null;
            L.i(logTag,"setupLoadTimeOutTask-clear");
        }
        mTimeOutTask=new TimeOutTask(this,2);
        // 40*1000 gives 40000 as the uiTime value.
        Lite.task.uiTime(40*1000,mTimeOutTask);
        L.i(logTag,"setupLoadTimeOutTask-set");
    }

    @Override
    public void onAppEvent(String event, String webViewId, JSONObject eventData) {
        if(mWebViewShell!=null) {
            // Only EVENT_CLEAR_LOAD_TIME for this engine's WebView id cancels the timeout; other
            // events and other pages' ids are ignored.
            boolean clearLoadTime = TextUtils.equals(event, EventManager.EVENT_CLEAR_LOAD_TIME);
            boolean myPageEvent = TextUtils.equals(webViewId, mWebViewShell.getWebViewId());
            if (clearLoadTime && myPageEvent) {
                if (mTimeOutTask != null) {
                    mTimeOutTask.setEnable(false);
                    Lite.task.uiRemove(mTimeOutTask);
                    // The task is disposed but mTimeOutTask keeps the reference, so later
                    // setupLoadTimeOutTask or onDestroy disable and remove it again.
                    mTimeOutTask.dispose();
                }
            }
            L.i(logTag, "uiTaskRemove TimeOutTask ", event, " callId=", webViewId, " myPageEvent=", myPageEvent);
        }else {
            L.i(logTag, "WebViewShell=Null");
        }
    }
}
