/*
 * Full-screen dialog that hosts a hybrid web page in a CoreWebView and serves as the
 * HybridInterface its chrome and view clients call back into. Callers build it and set the URL,
 * and optionally the H5 app fields, before showing it, because onCreate resolves and loads the URL
 * right away. buildUri swaps in a locally managed H5 app URL when HybridAppManager knows the app
 * id. A static reference to the last shown dialog lets a new dialog close the previous one, and
 * dismiss tears the web view down before closing.
 */
package com.quavovo.ailive.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cytetor.live.hybrid.WebLiveCompat;
import com.ralberen.CoreKit;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.util.L;
import com.ralberen.view.ToolbarHelper;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.ailive.R;
import com.quavovo.ailive.hybrid.client.AiChromeClient;
import com.quavovo.ailive.hybrid.client.AiViewClient;

import org.prisavex.framework.cordova.CoreWebView;
import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JSCallProxyImpl;
import org.prisavex.framework.util.StringCompat;

/**
 * 新的窗口加载webview, 在这个webview中实现  ailive页面
 */
public class AiWebDialog extends Dialog implements HybridInterface {
    private AiChromeClient rtcWebChromeClient;
    private AiViewClient rtcWebViewClient;
    private CoreWebView coreWebView;
    private StateLayout stateLayout;
    private Activity uiActivity;
    private ExposedJsApi mJSCallProxy;

    private String h5appid;
    private String h5appindex;
    private String h5apppath;
    private String h5parameter;
    private String url;


    private DialogInterface.OnClickListener mActionError = null;
    private View mDialogView;

    /**
     * Last dialog passed to show(); it is shared by all instances so that a newly created dialog
     * can close the previous one.
     */
    private static Dialog AI_DIALOG;
    public static void clearDialog(){
        if(AI_DIALOG!=null&&AI_DIALOG.isShowing()){
            AI_DIALOG.dismiss();
        }
    }

    public static void updateDialog(AiWebDialog dialog){
        AI_DIALOG = dialog;
    }

    public static AiWebDialog buildDialog(Activity context,int themeId){
        return new AiWebDialog(context,themeId);
    }


    public AiWebDialog(Context context) {
        super(context);
    }

    public AiWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AiWebDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG,"onCreate");
        // super.show() runs onCreate before show() registers this dialog, so AI_DIALOG here still
        // refers to the previous dialog.
        clearDialog();

        final Window window = getWindow();
        StatusBarCompat.setNavbarColor(window,Color.BLACK);

        setContentView(View.inflate(getContext(),R.layout.lib_ailvie_dialog_webview,null));

        this.mDialogView = window.getDecorView().findViewById(android.R.id.content);

        coreWebView = (CoreWebView)findViewById(R.id.ailive_webview);
        coreWebView.setBackgroundColor(Color.parseColor("#00000000")); //透明
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        window.setLayout(-1,-1); //全屏

        // Needs coreWebView from the findViewById above, so this call must stay after it.
        setupHybridWebView();
    }


    @Override
    public void show() {
        super.show();
        // Registering after super.show() means the clearDialog in onCreate has already run and
        // this dialog does not dismiss itself.
        updateDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG,"onStart");
    }

    @Override
    public void dismiss() {
        // coreWebView is set to null after destroy, so a second dismiss skips teardown and a later
        // loadUrl does nothing.
        if(coreWebView!=null){
            coreWebView.loadUrl("about:bank");
            coreWebView.clearCache(true);
            // Detaching both clients before destroy stops further callbacks into this dialog.
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
            coreWebView = null;
        }
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG,"onStop");
    }

    /**
     * Only stores the URL; it takes effect only if set before onCreate, which loads once.
     */
    public void setUrl(String url){
        this.url = url;
    }

    /**
     * 应用内部生成
     */
    public void setUrl(String url, String h5appid, String h5appindex,String h5apppath,String h5parameter){
        this.url = url;
        this.h5appid = h5appid;
        this.h5apppath = h5apppath;
        this.h5appindex = h5appindex;
        this.h5parameter = h5parameter;
        L.i(TAG,new String[]{"url=",url});
        L.i(TAG,new String[]{"h5appId=",h5appid});
        L.i(TAG,new String[]{"h5appPath=",h5apppath});
        L.i(TAG,new String[]{"h5appIndex=",h5appindex});
        L.i(TAG,new String[]{"h5parameter=",h5parameter});
    }


    private void setupHybridWebView() {
        rtcWebChromeClient = new AiChromeClient(this);
        rtcWebViewClient = new AiViewClient(this);
        coreWebView.setWebViewClient(rtcWebViewClient);
        coreWebView.setWebChromeClient(rtcWebChromeClient);
        WebLiveCompat.settings(coreWebView, CoreKit.getUserAgent());
        // The proxy wraps the same web view and is what getExposedJsApi hands to callers.
        mJSCallProxy = new JSCallProxyImpl(coreWebView);
        showLoading();
        loadUrl(buildUri());
    }

    private String buildUri(){
        String mUrl = url;
        // If HybridAppManager does not report the app id, the plain url is loaded unchanged;
        // otherwise the manager builds the URL from id, path, index and parameter, with url passed
        // along.
        if(HybridAppManager.getInstance().hasH5App(h5appid)){
            mUrl = HybridAppManager.getInstance().findH5AppUrl(h5appid,h5apppath,h5appindex,h5parameter,url);

        }
        return mUrl;
    }


    private void loadUrl(String url) {
        if(coreWebView!=null){
            L.i(TAG, StringCompat.string(new String[]{"loadWebView-loadUrl->:",url}));
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public Activity getActivity() {
        // Null unless setUiActivity was called; the dialog's own context is not used as a
        // fallback.
        return uiActivity;
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        return mJSCallProxy;
    }

    /**
     * Empty, so the call in setupHybridWebView shows nothing.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String message) {
        // stateLayout is null before onCreate, and then an error is not shown.
        if(stateLayout!=null){
            stateLayout.showErrorView();
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showError by restoring the content view and hiding the state layout.
     */
    public void dismissError(){
        if(stateLayout!=null){
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    public void setUiActivity(Activity uiActivity) {
        this.uiActivity = uiActivity;
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        // The dialog has no toolbar, so HybridInterface callers receive null.
        return null;
    }


    /**
     * Instance initializers run during construction, so TAG is set before onCreate logs with it
     * even though it is declared last.
     */
    private String TAG = "AiWebDialog";
}
