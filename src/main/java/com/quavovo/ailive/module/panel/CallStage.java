/*
 * Abstract Stage that also receives call route events through OnCallRouteListener and only
 * forwards its constructor arguments to Stage.
 */
package com.quavovo.ailive.module.panel;

import android.view.View;

import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;

import org.prisavex.framework.rtm.OnCallRouteListener;

public abstract class CallStage extends Stage implements OnCallRouteListener {

    public CallStage(AiData aiData, AiModule aiModule, View rootView) {
        super(aiData, aiModule, rootView);
    }

}
