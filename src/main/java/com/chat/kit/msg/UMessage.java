/*
 * Carries a message between sending, storage and the list, and can be written with Java
 * serialization or with fastjson. The type is fixed at construction and the rest is set field by
 * field. getExt, setExt and loadExt keep ext non-null, while objMessage is left out of both
 * serialized forms.
 */
package com.chat.kit.msg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Message as it is sent and stored: a type code (MsgType), the two accounts, the body, and an ext
 * JSON object that is never null.
 */
public class UMessage implements Serializable {

    /**
     * Set only by the constructor; there is no setter.
     */
    private final int type;

    private String account;

    private String from;

    private String body;

    private String msgId;

    private long time;

    private int msgDirection;

    private int status;

    /**
     * Protected, so a subclass can set it to null directly; getExt puts an empty object back in
     * that case.
     */
    protected JSONObject ext = new JSONObject();

    /**
     * transient keeps it out of Java serialization and the annotation keeps it out of fastjson, so
     * a copy made either way has it null.
     */
    @JSONField(serialize = false)
    private transient Object objMessage;

    public UMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMsgDirection() {
        return msgDirection;
    }

    public void setMsgDirection(int msgDirection) {
        this.msgDirection = msgDirection;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getExt() {
        if (ext == null) {
            ext = new JSONObject();
        }
        return ext;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext != null ? ext : new JSONObject();
    }

    /**
     * Reads ext from its stored JSON text; empty or malformed text gives an empty ext.
     */
    public void loadExt(String extString) {
        // Null or empty text skips parsing. Text that fails to parse is printed and also ends in
        // an empty ext, so the old ext is always replaced.
        JSONObject object = null;
        if (!TextUtils.isEmpty(extString)) {
            try {
                object = JSON.parseObject(extString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.ext = object != null ? object : new JSONObject();
    }

    /**
     * The SDK message this one was built from, if any (kept for resending).
     */
    @JSONField(serialize = false)
    public Object getObjMessage() {
        return objMessage;
    }

    public void setObjMessage(Object objMessage) {
        this.objMessage = objMessage;
    }
}
