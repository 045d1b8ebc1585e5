/*
 * One page of a teacher list: the page count, 0 until set, and the TeachersEntity rows of that
 * page.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * One page of teachers.
 */
public class TeachersData {

    private int pages;
    private List<com.ralberen.okface.entity.TeachersEntity> list;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<com.ralberen.okface.entity.TeachersEntity> getList() {
        return list;
    }

    public void setList(List<com.ralberen.okface.entity.TeachersEntity> list) {
        this.list = list;
    }
}
