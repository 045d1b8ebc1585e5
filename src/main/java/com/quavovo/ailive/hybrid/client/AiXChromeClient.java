/*
 * Chrome client for the com.tencent.smtt engine, adding nothing to LiveXChromeClient beyond its
 * constructor.
 */
package com.quavovo.ailive.hybrid.client;

import com.cytetor.live.hybrid.smtt.LiveXChromeClient;

import org.prisavex.framework.cordova.HybridInterface;

public class AiXChromeClient extends LiveXChromeClient {


    public AiXChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }
}
