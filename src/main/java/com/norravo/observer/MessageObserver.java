/*
 * Handler that takes the sender string and an RTSMessage and returns a boolean.
 */
package com.norravo.observer;

import com.norravo.entity.RTSMessage;

/**
 * 受到消息的时候就会回调  按回调结果来判断是否需要拦截
 */

public interface MessageObserver {
    public boolean onEvent(String from, RTSMessage message);
}
