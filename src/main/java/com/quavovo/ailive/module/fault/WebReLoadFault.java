/*
 * Runs a reload of the live page on a weakly held LiveStage, from the local copy for type 0 or
 * from the online page for type 1, but only while AiLiveApi has not yet reported its init
 * callback. setLiveStage must be called before run; run clears and drops the reference afterwards,
 * so each setLiveStage arms at most one reload.
 */
package com.quavovo.ailive.module.fault;

import com.ralberen.kernel.util.L;
import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.module.panel.LiveStage;

import java.lang.ref.WeakReference;

public class WebReLoadFault implements Runnable {

    public static final int TIME_OUT_LOCAL = 10 * 1000;
    public static final int TIME_OUT_ONLINE = 25 * 1000;

    String TAG = "WebReLoadFault";

    // 0 reloads from the local copy, 1 reloads from the online page
    private int type;
    /**
     * Weak so that a pending task does not keep the stage reachable; null until setLiveStage and
     * again after run.
     */
    private WeakReference<LiveStage> weakReference;

    public WebReLoadFault(int type) {
        this.type = type;
    }

    public void setLiveStage(LiveStage liveStage) {
        weakReference = new WeakReference<LiveStage>(liveStage);
    }


    @Override
    public void run() {
        L.i(TAG, "run+ >InitCallBack=", AiLiveApi.isInitCallBack());

        if (weakReference != null && weakReference.get() != null) {
            LiveStage liveStage = weakReference.get();
            do {
                if (AiLiveApi.isInitCallBack()) {
                    break;
                }
                if (liveStage == null) {
                    break;
                }
                if (type == 0) {
                    liveStage.reloadInLocal();
                } else if (type == 1) {
                    liveStage.reloadInOnline();
                }

            } while (false);
            weakReference.clear();
        }
        weakReference = null;

        L.i(TAG, "run-");
    }

}
