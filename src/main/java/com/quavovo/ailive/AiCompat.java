/*
 * Opens an AI classroom by passing a session with a fixed account and channel, plus the presenter
 * class, to the engine activity.
 */
package com.quavovo.ailive;

import android.app.Activity;

import com.cytetor.live.activity.EngineActivity;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.quavovo.ailive.presenter.AiLivePresenter;

public class AiCompat {


    public static void startAiClassRoom(Activity activity) {
        RTSDataImpl data = new RTSDataImpl();
        data.setAccount("ai-teacher");
        data.setChannelID("112211T");
        EngineActivity.incomingSession(activity, data, 0, AiLivePresenter.class);
    }


}
