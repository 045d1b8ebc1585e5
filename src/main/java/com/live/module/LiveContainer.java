/*
 * Holds the shared objects for one live session: the Activity, the RTC and live engines, the chat
 * data center and the module proxy, all passed in once as final fields. It also holds a
 * main-thread executor that it creates for itself.
 */
package com.live.module;

import android.app.Activity;

import com.ralberen.rts.core.LiveControllerChat;
import com.live.threading.MainLiveThreadImpl;
import com.norravo.core.LiveOKEngine;
import com.quavovo.clean.domain.executor.MainThread;

import io.agora.rtc.RtcEngine;

public class LiveContainer {

    public final Activity activity;

    public final ModuleLiveProxy moduleLiveProxy;

    public final MainThread mainThread;

    public final RtcEngine rtcEngine;

    public final LiveOKEngine liveEngine;

    public final LiveControllerChat mDataCenter;

    public LiveContainer(Activity _activity, RtcEngine _rtcEngine, LiveOKEngine liveEngine, LiveControllerChat rtsCenter, ModuleLiveProxy proxy) {
        this.activity = _activity;
        this.rtcEngine = _rtcEngine;
        this.mDataCenter = rtsCenter;
        this.liveEngine = liveEngine;
        mainThread = new MainLiveThreadImpl();
        this.moduleLiveProxy = proxy;
    }


    /**
     * Only the executor this container created is torn down here; the engines and Activity that
     * were passed in are left untouched.
     */
    public void destroy() {
        if (mainThread != null) {
            mainThread.destroy();
        }
    }
}
