/*
 * Generic answer envelope with error code, message and typed data, plus a static success test.
 */
package com.ralberen.remote.result;

/**
 * Answer envelope of the app API: errcode 200 is success.
 */
public class Result<T> {

    private int errcode;
    private String errmsg;
    private T data;

    public static boolean isResultOK(Result result) {
        // Null gives false; otherwise only errcode 200 counts, compared directly with the literal,
        // so 201 or any other value is not OK.
        return result != null && result.getErrcode() == 200;
    }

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
}
