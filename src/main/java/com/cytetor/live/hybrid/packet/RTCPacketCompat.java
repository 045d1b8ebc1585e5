/*
 * Builds the JSON messages for call controls; each message has a type code and a data object.
 */
package com.cytetor.live.hybrid.packet;

import com.alibaba.fastjson.JSONObject;

public class RTCPacketCompat {
    // 0为关、1为开
    public static final int SWITCH_CLOSE = 0;
    /**
     * Values placed in the data "value" field of a switch command.
     */
    public static final int SWITCH_OPEN = 1;

    // 音频
    public static final int CMD_SPEAKER = 1;
    // 麦克风
    public static final int CMD_MIC = 2;
    // 结束
    public static final int CMD_END_SESSION = 3;
    // 打开IM
    public static final int CMD_OPEN_IM = 4;
    // 打开自己的相机
    public static final int CMD_MY_CAMERA = 5;


    // 网络状况
    public static final int SEND_CMD_NETWORK = 50;
    // 音频扬声器
    public static final int SEND_CMD_SPEAKER = 51;
    // 麦克风状态
    public static final int SEND_CMD_MIC = 52;


    /**
     * For example, (CMD_MIC, SWITCH_OPEN) gives {"type":2,"data":{"value":1}}; the arguments are
     * not checked against the constants.
     */
    public static JSONObject buildReceiveCommand(int cmd, int switchStatus) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", cmd);
        JSONObject data = new JSONObject();
        data.put("value", switchStatus);
        jsonObject.put("data", data);

        return jsonObject;
    }

    /**
     * The type is always SEND_CMD_NETWORK (50), and the three ints go into data unchanged.
     */
    public static JSONObject buildNetworkStatus(int uid, int txQuality, int rxQuality) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", SEND_CMD_NETWORK);
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("txQuality", txQuality);
        data.put("rxQuality", rxQuality);
        jsonObject.put("data", data);
        return jsonObject;
    }
}
