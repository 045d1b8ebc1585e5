/*
 * Generic envelope with an int code and typed data; isSuccessful is true only when code is exactly
 * 200, so the unset default 0 counts as failure.
 */
package com.ralberen.remote.result2;

/**
 * Answer envelope of the newer API: code 200 is success.
 */
public class ResultV2<T> {

    private int code;
    private T data;

    public boolean isSuccessful() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
