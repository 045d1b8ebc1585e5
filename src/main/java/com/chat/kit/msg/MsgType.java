/*
 * Integer codes for message kinds, passed to message constructors and to setMsgTypeEnum in
 * MessageBuilder. The values are not contiguous: rts is 20 and custom is 60.
 */
package com.chat.kit.msg;

/**
 * 消息的类型
 */
public class MsgType {

    public static final int undef = 0;
    public static final int text = 1;
    public static final int file = 2;
    public static final int image = 3;
    public static final int audio = 4;
    public static final int video = 5;
    public static final int rts = 20;
    public static final int cmd = 40;
    public static final int tip = 50;
    public static final int notification = 51;
    public static final int avchat = 52;
    public static final int custom = 60;


}
