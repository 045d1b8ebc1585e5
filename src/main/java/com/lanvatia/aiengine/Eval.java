/*
 * Runs one evaluation on the engine: start hands the request, with this object as callback, to the
 * native wrapper; feed and stop pass audio and end of input; cancel aborts. Two volatile flags
 * gate the calls. mStopped is set by stop, and mTerminated by a failed start, cancel, an error
 * result or a final result; once either is set, feed and stop are refused. Engine results and
 * local errors both pass through onResult, which sorts them by JSON key to the listener.
 */
package com.lanvatia.aiengine;

import android.content.Context;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.CommonSdk;
import com.lanvatia.aiengine.inner.ErrIdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一路测评：把请求交给内核，并把内核回调的结果分发给监听器
 */
abstract class Eval implements CommonSdk.Callback {
    final Engine mEngine;
    EvalResultListener mListener;
    String mTokenId;
    private volatile boolean mStopped = false;
    private volatile boolean mTerminated = false;

    Eval(Engine engine) {
        mEngine = engine;
    }

    RetValue start(Context context, StringBuilder outTokenId, JSONObject reqParam, EvalResultListener listener) {
        if (mEngine.isDestroyed())
            return RetValue.err(900005, "the engine is destroyed");
        if (reqParam == null)
            return RetValue.err(900002, "the argument 'reqParam' is null");
        // The listener is stored before the native start, so a result delivered during that call
        // already finds it.
        mListener = listener;
        try {
            mTokenId = mEngine.innerEgn().aiengine_start(reqParam.toString(), this, context);
        } catch (ErrIdException e) {
            // A failed start marks the eval terminated, so later feed and stop calls are refused.
            mTerminated = true;
            return RetValue.err(e.errId, e.error, e.getCause());
        }
        // The token id is appended rather than set, so the caller should pass an empty builder.
        if (outTokenId != null)
            outTokenId.append(mTokenId);
        return RetValue.ok();
    }

    RetValue feed(byte[] buf, int size) {
        if (mStopped || mTerminated)
            return RetValue.err(900005, "don't call 'feed' after stop");
        try {
            mEngine.innerEgn().aiengine_feed(buf, size);
        } catch (ErrIdException e) {
            return RetValue.err(e.errId, e.error, e.getCause());
        }
        return RetValue.ok();
    }

    RetValue stop() {
        if (mStopped || mTerminated)
            return RetValue.err(900005, "don't call 'stop' repeatedly");
        // The flag is set before the native call, so even a failed stop cannot be retried.
        mStopped = true;
        try {
            mEngine.innerEgn().aiengine_stop();
        } catch (ErrIdException e) {
            return RetValue.err(e.errId, e.error, e.getCause());
        }
        return RetValue.ok();
    }

    void cancel() {
        mTerminated = true;
        // With the listener cleared, onResult drops every later result, including any the engine
        // still delivers.
        mListener = null;
        // This cancels through the engine wrapper as a whole, not only this eval's token.
        mEngine.innerEgn().aiengine_cancel_all();
    }

    boolean isStopped() {
        return mStopped;
    }

    boolean isTerminated() {
        return mTerminated;
    }

    void onLocalError(int errId, String error) {
        try {
            JSONObject json = new JSONObject();
            json.put("errId", errId);
            json.put("error", error);
            json.put("tokenId", mTokenId);
            // Goes through onResult as JSON with errId, so it reaches onError and ends the eval
            // like an engine error.
            onResult(mTokenId, EvalResult.json(json.toString()));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onResult(String tokenId, EvalResult result) {
        // Read once into a local, so a concurrent cancel cannot null it between the check and the
        // call.
        EvalResultListener listener = mListener;
        if (listener == null)
            return;
        if (result.isBinary()) {
            listener.onBinResult(tokenId, result);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(result.text());
        } catch (JSONException e) {
            AILog.w(Engine.LOG_TAG, "bad result: " + result.text());
            listener.onOther(tokenId, result);
            return;
        }
        // Checks run in order and errId comes first, so a message holding both errId and result
        // goes to onError.
        if (json.has("errId")) {
            mTerminated = true;
            listener.onError(tokenId, result);
        } else if (json.has("vad_status")) {
            listener.onVad(tokenId, result);
        } else if (json.has("sound_intensity")) {
            listener.onSoundIntensity(tokenId, result);
        } else if (json.optInt("eof") == 1 || json.has("result")) {
            mTerminated = true;
            listener.onEvalResult(tokenId, result);
        } else {
            listener.onOther(tokenId, result);
        }
    }
}
