/*
 * Envelope with an int code and a list payload; it has no success helper, so callers compare code
 * themselves.
 */
package com.ralberen.remote.result;

import java.util.List;

/**
 * Answer of the IM server: code 200 is success.
 */
public class IMResult<T> {

    private int code;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
