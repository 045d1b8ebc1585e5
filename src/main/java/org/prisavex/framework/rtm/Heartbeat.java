/*
 * Bean for a heartbeat packet: cmd, the id that pairs an answer with its ask, and optional JSON
 * data.
 */
package org.prisavex.framework.rtm;

import com.alibaba.fastjson.JSONObject;

/**
 * RTM heartbeat packet: cmd 0 asks, cmd 1 answers with the same id.
 */
public class Heartbeat {
    private int cmd;
    private int id;
    private JSONObject data;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
