/*
 * Holds only a data list, returned as the same stored object, with no code or message.
 */
package com.ralberen.remote.result;

import java.util.List;

/**
 * Answer whose data is a list.
 */
public class ResultList<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
