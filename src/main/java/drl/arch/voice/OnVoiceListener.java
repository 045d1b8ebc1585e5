/*
 * Receives a voice session's result or error by token id; LanvaTiaEngine disposes it when a newer
 * session replaces it, and on destroy.
 */
package drl.arch.voice;

import com.lanvatia.aiengine.EvalResult;

import org.prisavex.framework.disposable.Disposable;

public interface OnVoiceListener extends Disposable {

    // EvalResult java&json 对象
    void onEvalResult(String tokenId, EvalResult result);

    //当error、exception、crash、cancel、start/stop wrong status触发
    void onError(String tokenId, EvalResult result);
}
