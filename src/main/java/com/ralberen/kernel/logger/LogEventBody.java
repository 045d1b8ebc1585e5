/*
 * A mutable analytics event whose constructor stamps a random id and the creation time; level,
 * key, desc and data stay null until the caller sets them.
 */
package com.ralberen.kernel.logger;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * One analytics event; id and time are set when it is made.
 */
public class LogEventBody {
    private String id;
    private long time;
    private String level;
    private String key;
    private String desc;
    private JSONObject data;

    public LogEventBody() {
        // A random UUID with the dashes removed, leaving 32 lowercase hex characters.
        id = UUID.randomUUID().toString().replace("-", "");
        // Milliseconds since the epoch at construction; setTime can overwrite it.
        time = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * The JSONObject is kept as given, so later changes the caller makes to it show up in this
     * event.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
}
