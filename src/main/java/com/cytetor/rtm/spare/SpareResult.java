/*
 * Holds one result as a type string, matched against the constants below, and a data string.
 */
package com.cytetor.rtm.spare;

public class SpareResult {

    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_MSG = "msg";
    public static final String TYPE_END = "end";
    public static final String TYPE_REFUSE = "refuse";
    public static final String TYPE_ACCEPT = "accept";
    public static final String TYPE_BEGIN = "begin";

    /**
     * These AI variants match the plain types above, each with an "ai-" prefix.
     */
    public static final String AI_TYPE_MSG = "ai-msg";
    public static final String AI_TYPE_END = "ai-end";
    public static final String AI_TYPE_REFUSE = "ai-refuse";
    public static final String AI_TYPE_BEGIN = "ai-begin";
    public static final String AI_TYPE_ACCEPT = "ai-accept";

    private String type;
    /**
     * data starts as empty, so getData returns "" rather than null until setData is called. type
     * has no default and starts as null.
     */
    private String data = "";


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


}
