/*
 * Direction codes. MessageBuilder assigns Out (0) to every message it starts as a draft.
 */
package com.chat.kit.msg;

public class MsgDirection {

    public static final int Out = 0;
    public static final int In = 1;
}
