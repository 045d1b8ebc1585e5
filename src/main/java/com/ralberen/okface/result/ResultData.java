/*
 * One page of a list answer: the total page count, default 0, and this page's items, stored and
 * returned without copying.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * One page of a list answer and the number of pages.
 */
public class ResultData<T> {

    private int pages;
    private List<T> list;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
