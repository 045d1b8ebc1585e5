/*
 * Generic callback that receives one event of type T; it extends Serializable, so implementations
 * can be serialized along with their owners.
 */
package com.chat.kit.listener;

import java.io.Serializable;

public interface OnEventListener<T> extends Serializable {
    void onEvent(T event);
}
