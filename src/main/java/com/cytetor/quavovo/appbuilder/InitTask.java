/*
 * One-time application setup run as a Runnable; CoreKit's init flag makes any later run return at
 * once. It loads the databases, adds the account listener, builds the HTTP client and installs
 * logging, analytics and hybrid components. It then configures Umeng, where full init and push
 * privacy consent happen only if the user agreed. It ends by installing an HTTP response cache
 * when storage write permission is granted, registering JS bridge APIs and starting the job
 * scheduler.
 */
package com.cytetor.quavovo.appbuilder;

import android.net.http.HttpResponseCache;

import com.cytetor.rtc.logger.LogClientImpl;
import com.ralberen.CoreKit;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.umeng.commonsdk.UMConfigure;
import com.quavovo.analytics.Analytics;
import com.quavovo.analytics.dao.AlsDBHelper;

import drl.arch.hybrid.HybridCompat;

import java.io.File;

import org.prisavex.framework.dao.DataBaseManager;
import org.prisavex.framework.dao.v2.DownLoadTable;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.SystemUtil;

public class InitTask implements Runnable {

    public boolean agree=false;

    public InitTask(boolean acceptable) {
        this.agree = acceptable;
    }

    @Override
    public void run(){
        if(CoreKit.isInit()){
            return;
        }
        L.i("InitTask", "run+");
        // The flag is set before any setup step, so a failure further down still prevents a rerun.
        CoreKit.setInit(true);
        CoreKit.build();
        (DataBaseManager.getInstance()).onLoad();
        AlsDBHelper.getInstance().onLoad();
        // Proxy properties are cleared before the OkHttp client is built.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AccountManager.getInstance().addAccountListener(new AppAccountListener());
        RetrofitCompat.buildOKHttpClient();

        LogFileClient.install(LogClientImpl.class);
        // Installed by class; AppLogger becomes the LogKit used for logging.
        LogKit.install(AppLogger.class);

        Analytics.install();
        HybridAppManager.install();
        DownLoadTable.updateAccount();

        UMConfigure.setLogEnabled(CoreKit.isDebug());
        // preInit runs on every startup; full init and push privacy consent below wait for
        // agreement.
        UMConfigure.preInit(CoreKit.getContext(), null, null);
        if(agree){
            //初始化组件化基础库, 包括友盟统计
            UMConfigure.init(CoreKit.getContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            if(Push.checkInit()){
                Push.getInstance().agreeToPrivacyPolicy(CoreKit.getContext().getApplicationContext());
            }
        }

        //友盟启用加密
        UMConfigure.setEncryptEnabled(true);
        //混合支持
        HybridCompat.init();

        // Any exception from the permission check or cache install is printed and startup
        // continues.
        try {
            if(SystemUtil.checkPermission(CoreKit.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
                //打开缓存
                File httpCacheDir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE));
                // 512 * 1024 * 1024 = 536,870,912 bytes.
                long httpCacheSize = 512 * 1024 * 1024L; // 512MB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Registers the page keys and plugins that the hybrid layer uses.
        JSBridgeProvider.registerApi();

        JobCompat.startJobScheduler();
        L.i("Env", new String[]{"URL_API->", EnvMode.envUri(EnvApi.URL_API_TEST, EnvApi.URL_API)});
        L.i("Env", CoreKit.buildAppAgent());
    }
}
