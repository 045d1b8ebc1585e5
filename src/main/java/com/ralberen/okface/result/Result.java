/*
 * Generic answer envelope holding an error code, a message and a typed data payload, with a static
 * helper that tests for success.
 */
package com.ralberen.okface.result;

import com.ralberen.okface.ValueCode;

/**
 * Answer envelope of the older API: errcode 200 is success, 1004 asks to sign in again and 1007
 * is a success without a data list.
 */
public class Result<T> {

    private int errcode;
    private String errmsg;
    private T data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Returns false for a null result, otherwise true only when errcode equals ValueCode.CODE_OK;
     * the raw parameter type accepts any payload.
     */
    public static boolean isResultOK(Result result) {
        return result != null && result.getErrcode() == ValueCode.CODE_OK;
    }
}
