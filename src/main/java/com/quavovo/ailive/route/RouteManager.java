/*
 * Base for route managers. It holds the module, the media engine and the shared voice engine,
 * optional stars and debug audio listeners, and the sound-level flag that subclasses set and read.
 * Constructing a manager initialises the voice engine as a side effect, and dispose destroys it.
 * The post methods hand JSON to the static receivers in AiLiveApi.
 */
package com.quavovo.ailive.route;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.hybrid.listener.OnRouterReceiveListener;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.RouterState;

import drl.arch.voice.VoiceEngine;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RouteManager implements
        RouterState,
        OnRouterReceiveListener,
        OnRoomMessageListener,
        OnAudioFrameListener,
        OnZegoRoomUserListener {
    public String TAG = "Router";

    private boolean initRoute = false;
    private OnStarsListener onStarsListener;
    private OnAudioFrameListener debugOnAudioFrameListener;

    protected AiModule module;
    protected VoiceEngine voiceEngine;

    /**
     * Set by the start and stop commands and read in sound-level callbacks through atomic get and
     * set.
     */
    protected AtomicBoolean enableSoundLevel = new AtomicBoolean(false);
    protected AiMediaEngine zeGoEngine;


    /**
     * The voice engine singleton is initialised with the application context and then its engine,
     * in that order, before any subclass code runs.
     */
    public RouteManager(AiModule module, AiMediaEngine engine) {
        this.module = module;
        zeGoEngine = engine;
        voiceEngine = VoiceEngine.getInstance();
        voiceEngine.init(CoreKit.getContext());
        voiceEngine.initEngine();
    }

    /**
     * VoiceEngine.destroy acts on the shared singleton. A second call skips it because voiceEngine
     * is already null. The stars listener is not cleared here.
     */
    public void dispose() {
        if (voiceEngine != null) {
            VoiceEngine.destroy();
            voiceEngine = null;
        }
        debugOnAudioFrameListener = null;
        zeGoEngine = null;
        module = null;
    }

    public boolean isInitRoute() {
        return initRoute;
    }

    public void setInitRoute(boolean initRoute) {
        this.initRoute = initRoute;
    }

    public void setOnStarsListener(OnStarsListener onStarsListener) {
        this.onStarsListener = onStarsListener;
    }

    protected OnStarsListener getOnStarsListener() {
        return onStarsListener;
    }

    public OnAudioFrameListener getDebugOnAudioFrameListener() {
        return debugOnAudioFrameListener;
    }

    public void setDebugOnAudioFrameListener(OnAudioFrameListener debugOnAudioFrameListener) {
        this.debugOnAudioFrameListener = debugOnAudioFrameListener;
    }

    /**
     * Marked final, so every subclass event reaches AiLiveApi through this one path.
     */
    public final void postCallReceiveMessage(JSONObject jsonObject) {
        AiLiveApi.receiveMessage(jsonObject);
    }

    public final void postCallReceiveCommand(JSONObject jsonObject) {
        AiLiveApi.receiveCommand(jsonObject);
    }
}
