/*
 * Receiving side of the HTML-to-app route: each message or command arrives as a string type with a
 * fastjson JSONObject payload and a callback key.
 */
package com.quavovo.ailive.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnRouterReceiveListener {

    void initRouteReceive();

    void onRouteHtmlToAppReceiveMessage(String type, JSONObject json, String callBackKey);

    void onRouteHtmlToAppReceiveCommand(String command, JSONObject json, String callBackKey);
}
