/*
 * Turns voice evaluation callbacks into route commands. Both onError and onEvalResult parse the
 * result text as a JSON object, add appType and speechId, wrap it as "data" in a type 14 envelope,
 * and post it to the RouteManager. The router is held weakly and is only posted to while it is
 * still reachable. dispose drops the router and the speech id.
 */
package com.quavovo.ailive.route.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvatia.aiengine.EvalResult;
import com.quavovo.ailive.route.RouteManager;

import drl.arch.voice.OnVoiceListener;

import java.lang.ref.WeakReference;

public class AiOnVoiceListener implements OnVoiceListener {

    /**
     * A weak reference, so this listener does not keep the router alive after the route system is
     * gone.
     */
    private WeakReference<RouteManager> mRouter;
    private String speechId;

    public AiOnVoiceListener(String speechId,RouteManager router) {
        this.speechId = speechId;
        mRouter = new WeakReference<>(router);
    }

    @Override
    public void onError(String url, EvalResult result) {
        JSONObject jUrl = new JSONObject();
        jUrl.put("type", 14);
        // Error results use the same type 14 envelope as normal results, so the receiver tells
        // them apart only by the parsed content.
        JSONObject jsonObject = JSON.parseObject(result.text());
        jsonObject.put("appType", "android");
        jsonObject.put("speechId", speechId);
        jUrl.put("data", jsonObject);
        RouteManager router = mRouter.get();
        if (router != null) {
            router.postCallReceiveCommand(jUrl);
        }
    }

    @Override
    public void onEvalResult(String url, EvalResult result) {
        JSONObject jUrl = new JSONObject();
        jUrl.put("type", 14);

        JSONObject jsonObject = JSON.parseObject(result.text());
        jsonObject.put("appType", "android");
        jsonObject.put("speechId", speechId);
        jUrl.put("data", jsonObject);

        RouteManager router = mRouter.get();
        if (router != null) {
            router.postCallReceiveCommand(jUrl);
        }
    }

    @Override
    public void dispose() {
        if (mRouter != null) {
            mRouter.clear();
            mRouter = null;
        }
        speechId = null;
    }
}
