/*
 * Maps each session kind to a fixed integer code and looks a kind up by its code.
 */
package com.chat.kit.msg.constant;

import java.io.Serializable;

/**
 * 会话类型
 */
public enum SessionTypeEnum implements Serializable {
    None(-1),
    P2P(0),
    Team(1),
    System(10001),
    ChatRoom(10002);

    private int value;

    private SessionTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum ste : SessionTypeEnum.values()) {
            if (ste.getValue() == value) {
                return ste;
            }
        }

        // Any code not listed falls back to P2P, not None; for example, typeOfValue(5) returns
        // P2P, while typeOfValue(-1) returns None.
        return P2P;
    }
}
