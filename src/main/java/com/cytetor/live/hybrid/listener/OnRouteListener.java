/*
 * Receives a route to open in the app, its JSON parameters and the handler name to answer.
 */
package com.cytetor.live.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnRouteListener {
    /**
     * @param params json对象
     */
    void onRouteToApp(String route, JSONObject params, String callbackHandlerName);
}
