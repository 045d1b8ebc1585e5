/*
 * Receives a named command from the page, with JSON parameters and an int code.
 */
package com.cytetor.live.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnHybridListener {

    void onReceiveHybridCommand(String command, JSONObject params, int jsHashCode);
}
