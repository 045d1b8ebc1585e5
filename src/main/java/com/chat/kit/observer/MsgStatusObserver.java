/*
 * Callback that receives a message uuid and whether it is viewable.
 */
package com.chat.kit.observer;

/**
 * 消息状态变化观察者。
 */
public interface MsgStatusObserver {
    void onEvent(String uuid, boolean isViewable);
}
