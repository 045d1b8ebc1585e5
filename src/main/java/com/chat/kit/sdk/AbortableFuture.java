/*
 * Invocation future whose pending request can also be aborted with abort().
 */
package com.chat.kit.sdk;

public interface AbortableFuture<T> extends InvocationFuture {
    /**
     * 中断
     */
    boolean abort();

}
