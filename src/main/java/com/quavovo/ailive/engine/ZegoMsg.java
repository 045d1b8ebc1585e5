/*
 * Mutable record of one room message passed through SendTask to the send listener.
 */
package com.quavovo.ailive.engine;

public class ZegoMsg {
    public int msgType;

    public String content;

    public int msgCategory;

    //发送次数
    public int sendCount = 0;
}
