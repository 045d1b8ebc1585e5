/*
 * Receives the results of an evaluation; Eval picks exactly one method per result. The eval is
 * marked terminated before onError or onEvalResult is called.
 */
package com.lanvatia.aiengine;

/**
 * 测评结果监听器
 */
public interface EvalResultListener {
    void onEvalResult(String tokenId, EvalResult result);

    void onBinResult(String tokenId, EvalResult result);

    void onError(String tokenId, EvalResult result);

    void onVad(String tokenId, EvalResult result);

    void onSoundIntensity(String tokenId, EvalResult result);

    void onOther(String tokenId, EvalResult result);
}
