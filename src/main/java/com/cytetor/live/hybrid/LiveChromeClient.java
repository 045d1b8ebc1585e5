/*
 * Sends the message given to promptOnJsPrompt into JSBridgeLive.callJava as an internal call and
 * returns its result: null when dispatched, the error message on failure, or "" if callJava
 * throws.
 */
package com.cytetor.live.hybrid;

import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.UChromeClient;

import org.prisavex.framework.cordova.HybridInterface;

public class LiveChromeClient extends UChromeClient  {

    public LiveChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        String returnValue = "";
        try {
            returnValue = JSBridgeLive.callJava(this.getHybridInterface(),message,false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG,e);
        }
        return returnValue;
    }

}
