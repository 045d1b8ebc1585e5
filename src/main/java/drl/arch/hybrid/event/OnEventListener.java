/*
 * Receives an event name, a target WebView id and JSON data.
 */
package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;

public interface OnEventListener {
    void onAppEvent(String event,String callProxyId,JSONObject eventData);
}
