/*
 * Answer envelope fixed to TeachersData rather than generic; it holds errcode, errmsg and the data
 * page but has no success helper, so callers test errcode themselves.
 */
package com.ralberen.okface.result;

/**
 * Answer of the teacher list.
 */
public class TeachersResult {

    private int errcode;
    private String errmsg;
    private com.ralberen.okface.result.TeachersData data;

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

    public com.ralberen.okface.result.TeachersData getData() {
        return data;
    }

    public void setData(com.ralberen.okface.result.TeachersData data) {
        this.data = data;
    }
}
