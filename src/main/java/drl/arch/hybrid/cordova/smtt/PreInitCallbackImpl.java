/*
 * Logs the X5 core's preload callbacks and, when view initialisation succeeds, stores "1" under
 * "_key_tbs_load_ok" in Lite.kvCache. Nothing is stored on failure.
 */
package drl.arch.hybrid.cordova.smtt;

import com.ralberen.kernel.util.L;
import com.tencent.smtt.sdk.QbSdk;

import org.prisavex.framework.Lite;

/**
 * 腾讯X5预加载结果接口类的实现
 */
public class PreInitCallbackImpl implements QbSdk.PreInitCallback {
    @Override
    public void onCoreInitFinished() {
        L.i("TBS", "onCoreInitFinished");
    }

    @Override
    public void onViewInitFinished(boolean ok) {
        L.i("TBS", "onViewInitFinished-->", ok);
        //x5內核初始化完成的回调为true表示x5内核加载成功
        if (ok) {
            Lite.kvCache.save("_key_tbs_load_ok", "1");
        }
    }
}
