/*
 * Handle for a request whose result reaches a registered RequestCallback.
 */
package com.chat.kit.sdk;

public interface InvocationFuture<T> {

    /**
     * 设置请求回调的监听器
     */
    public void setCallback(RequestCallback<T> callback);
}
