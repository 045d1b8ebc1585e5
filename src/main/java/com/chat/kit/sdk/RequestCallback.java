package com.chat.kit.sdk;

/**
 * 请求回调接口
 */
public interface RequestCallback<T> {
    /**
     * 请求成功回调
     */
    void onSuccess(T param);

    /**
     * 请求失败回调
     */
    void onFailed(int code);

    /**
     * 请求异常回调
     */
    void onException(Throwable exception);
}
