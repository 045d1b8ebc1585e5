package com.chat.kit.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    @Override
    public void onSuccess(T param) {
        // Success maps to code 200 so onResult can check a single value.
        onResult(200, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        // 1000 marks an exception; both param and exception must be null-checked by code.
        onResult(1000, null, exception);
    }

    /**
     * @param code      ==200 success <br/>
     *                  <br/>
     *                  !=200 code is error code
     * @param param
     * @param exception
     */
    public abstract void onResult(int code, T param, Throwable exception);
}
