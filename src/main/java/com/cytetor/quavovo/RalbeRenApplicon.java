/*
 * Bootstraps the app process. onCreate first passes BuildConfig values into CoreKit and builds it,
 * then runs the base class start-up. Only the main process then installs the database, the Lite
 * kit with its event listener, and onInit, which sets up storage, screen metrics, the Conscrypt
 * provider, analytics storage, activity tracking, crash handling, HTTP counting, DNS, network
 * monitoring and SSL. Push is installed in every process. The startActivity override stores any
 * crash stack trace carried by a launch intent before the launch goes on.
 */
package com.cytetor.quavovo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.cytetor.quavovo.activitys.ErrorActivity;
import com.cytetor.quavovo.appbuilder.ActivityLifecycleListener;
import com.cytetor.quavovo.appbuilder.AppCrashImpl;
import com.cytetor.quavovo.appbuilder.AppReportEventListener;
import com.cytetor.quavovo.appbuilder.NetworkCallbackImpl;
import com.cytetor.quavovo.appbuilder.SSLCompat;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.cytetor.quavovo.push.impl.AliPushKit;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseCoreApplication;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.quavovo.analytics.HttpCodeCountInterceptor;
import com.quavovo.analytics.dao.AlsDBHelper;

import drl.arch.hybrid.api.RuntimeApi;

import java.security.Security;

import org.conscrypt.Conscrypt;
import org.prisavex.framework.Lite;
import org.prisavex.framework.crash.AppCrash;
import org.prisavex.framework.dao.DataBaseManager;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.retrofit.UserAgentCompat;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public class RalbeRenApplicon extends BaseCoreApplication {

    String TAG = "RalbeRenApplicon";

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static RalbeRenApplicon mInstance;

    public final static RalbeRenApplicon getInstance() {
        return mInstance;
    }

    private void setupNetWork() {
        // The network request is made only on API 24 and above; on older devices no callback is
        // registered. The builder's default request is passed with NetworkCallbackImpl, which is
        // tagged for logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.requestNetwork(request, new NetworkCallbackImpl(TAG));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // When CustomActivityOnCrash launches its error screen, the intent carries the stack
        // trace. A non-empty trace is saved with a timestamp under KEY_APP_CRASH. Any exception is
        // ignored so that the launch below still happens.
        try {
            if (intent != null) {
                String stackrace = CustomActivityOnCrash.getStackTraceFromIntent(intent);
                if (!TextUtils.isEmpty(stackrace)) {
                    L.i(TAG, StringCompat.string("StackTrace->", stackrace));

                    String crash = StringCompat.string(stackrace, " ", DataUtil.makeTime());
                    Lite.kvCache.save("KEY_APP_CRASH", crash);
                }
            }
        } catch (Exception e) {

        }

        super.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, so classes in secondary
        // dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        L.build(BuildConfig.DEBUG, false, true);

        mInstance = this;

        CoreKit.install(this, BuildConfig.appId);

        CoreKit.setEnvMode(BuildConfig.envMode);
        CoreKit.setFlavor(BuildConfig.FLAVOR);
        CoreKit.setBuildTime(BuildConfig.BUILD_TIME);

        CoreKit.setAppIcon(R.mipmap.ic_launcher);

        CoreKit.setPkg(BuildConfig.APPLICATION_ID);

        CoreKit.setVersionName(BuildConfig.VERSION_NAME);

        CoreKit.setAppName(R.string.app_name);

        CoreKit.setSplashTheme(BuildConfig.SplashTheme);

        CoreKit.setVersionCode(BuildConfig.VERSION_CODE);

        CoreKit.setDebug(BuildConfig.DEBUG);

        CoreKit.setWx_appKey(BuildConfig.wx_appKey);

        CoreKit.setWx_template_id(BuildConfig.wx_template_id);

        CoreKit.setDebugPort(BuildConfig.debugPort);

        CoreKit.setUserAgent(BuildConfig.userAgent);

        CoreKit.setHttpUserAgent(UserAgentCompat.getDefaultUserAgent());

        // Called only after every setter above, so CoreKit is built from the full configuration.
        // buildAppAgent follows it, and both run before super.onCreate.
        CoreKit.build();

        CoreKit.buildAppAgent();

        super.onCreate();

        // Other processes of the app skip this block, so they get no database, Lite kit or onInit
        // setup.
        if (SystemUtil.inMainProcess(this)) {
            DataBaseManager.install(this);
            Lite.install(this, AppReportEventListener.class);
            onInit();
        }

        // Push runs in every process. initCloudChannel is called only when checkInit passes, and
        // any failure is swallowed so start-up continues.
        try {
            Push.install(AliPushKit.class);
            if(Push.checkInit()){
                Push.getInstance().initCloudChannel(this);
            }
        }catch (Exception e){

        }

        L.i(TAG, "onCreate PID->", android.os.Process.myPid());
    }

    public void onInit() {

        CoreAction.init(this);

        StorageUtil.init(this, null);

        ScreenUtil.init(this);


        // Inserting Conscrypt at position 1 gives it the highest priority for security provider
        // lookups made after this point.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        AlsDBHelper.install(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

        AppCrash.install(AppCrashImpl.class);

        buildCrash(this, R.mipmap.ic_launcher, SplashActivity.class, ErrorActivity.class, AppCrash.getInstance());

        RuntimeApi.setVersion(BuildConfig.hybridVersion);

        RetrofitCompat.buildCountInterceptor(new HttpCodeCountInterceptor());

        RetrofitCompat.buildDns();

        setupNetWork();

        SSLCompat.init();

        L.i(TAG, "app desc=", getString(R.string.app_desc), ",flavor=", BuildConfig.FLAVOR);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        L.i(TAG, "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        L.i(TAG, "onLowMemory");
    }

}
