/*
 * Integer delivery and read states. MessageBuilder starts new outgoing messages at draft (0).
 */
package com.chat.kit.msg;

public class MsgStatus {
    public static final int draft = 0;
    public static final int sending = 1;
    public static final int success = 2;
    public static final int fail = 3;
    public static final int read = 4;
    public static final int unread = 5;
}
