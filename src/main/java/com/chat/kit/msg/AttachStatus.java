/*
 * Integer states for a message attachment, stored through IMMessage.setAttachStatus.
 */
package com.chat.kit.msg;

public class AttachStatus {
    public static final int def = 0;
    public static final int transferring = 1;
    public static final int transferred = 2;
    public static final int fail = 3;
}
