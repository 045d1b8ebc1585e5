/*
 * Wraps a list of GradeItem under grade_list; it stays null until set, and the getter returns that
 * same list.
 */
package com.ralberen.remote.entity;

import java.util.List;

public class AudioGradeList {
    private List<GradeItem> grade_list;

    public AudioGradeList() {
    }


    public List<GradeItem> getGrade_list() {
        return grade_list;
    }

    public void setGrade_list(List<GradeItem> grade_list) {
        this.grade_list = grade_list;
    }
}
