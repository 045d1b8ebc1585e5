/*
 * Carries an int named pages and two independent lists of AttendClassEntity, list and classes.
 * Nothing here ties pages to the size of either list.
 */
package com.ralberen.okface.result;

import com.ralberen.okface.entity.AttendClassEntity;

import java.util.List;

public class CurriculumDataList {

    private int pages;
    private List<AttendClassEntity> list;
    /**
     * Has the same element type as list but is a separate reference; each setter replaces only its
     * own field.
     */
    private List<AttendClassEntity> classes;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<AttendClassEntity> getList() {
        return list;
    }

    public void setList(List<AttendClassEntity> list) {
        this.list = list;
    }

    public List<AttendClassEntity> getClasses() {
        return classes;
    }

    public void setClasses(List<AttendClassEntity> classes) {
        this.classes = classes;
    }


}
