/*
 * Typed message envelope carrying a string payload; when built through newBuild, a non-empty
 * payload is JSON stamped with the build time and the platform name.
 */
package com.norravo.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class RTSMessage {

    public static final int TYPE_IM_CHAT = 1; //im聊天消息
    public static final int TYPE_CONTROL = 5; //控制信令消息
    public static final int TYPE_RTS = 6; //白板实时消息
    public static final int TYPE_CUSTOMER = 7; // 自定义消息
    public static final int TYPE_PING = 8;//Ping消息
    public static final int TYPE_CUSTOMER_LOG = 10; //自定义log消息

    private int type;
    private String data;

    /**
     * True only for TYPE_RTS (6); every other type, including TYPE_CONTROL (5) and TYPE_PING (8),
     * gives false.
     */
    public static boolean isRTSMessage(int type) {
        if (type == TYPE_RTS) {
            return true;
        }
        return false;
    }

    public static RTSMessage newBuild(int type, String data) {
        RTSMessage _msg = new RTSMessage();
        _msg.setType(type);
        // Non-empty data must parse as a JSON object or parseObject throws. It gains "timestamp"
        // (current epoch milliseconds) and "os" = "android", replacing any keys of those names,
        // and is reserialized. For example, {"a":1} becomes an object holding a, timestamp and os.
        // Null or empty data is stored unchanged.
        if (!TextUtils.isEmpty(data)) {
            JSONObject _newJSON = JSON.parseObject(data);
            long _timestamp = new Date().getTime();
            _newJSON.put("timestamp", _timestamp);
            _newJSON.put("os", "android");
            String _newData = _newJSON.toJSONString();
            _msg.setData(_newData);
        } else {
            _msg.setData(data);
        }
        return _msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
