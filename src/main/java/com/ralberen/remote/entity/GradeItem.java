/*
 * One grade of the audio material: id, name, an ordering number and its units as a list of
 * UnitEntity from this same package.
 */
package com.ralberen.remote.entity;

import java.util.List;

/**
 * A grade of the audio material with its units.
 */
public class GradeItem {

    private String gradeid;
    private String gradename;
    /**
     * grade_order is an int that defaults to 0 when never set.
     */
    private int grade_order;
    /**
     * The list is returned as stored, so edits through the getter change this item.
     */
    private List<UnitEntity> unit_list;

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public int getGrade_order() {
        return grade_order;
    }

    public void setGrade_order(int grade_order) {
        this.grade_order = grade_order;
    }

    public List<UnitEntity> getUnit_list() {
        return unit_list;
    }

    public void setUnit_list(List<UnitEntity> unit_list) {
        this.unit_list = unit_list;
    }
}
