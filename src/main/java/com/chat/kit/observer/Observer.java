/*
 * Generic serializable callback that receives one event value of type T.
 */
package com.chat.kit.observer;

import java.io.Serializable;

/**
 * 一般观察者接口
 */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
