/*
 * Describes one textbook unit with its id, unit text, completion value and the id of its grade,
 * all strings.
 */
package com.ralberen.okface.entity;

/**
 * A textbook unit of the booking pages.
 */
public class UnitEntity {

    private String id;
    private String unit;
    /**
     * completed is a string, not a boolean, so callers must compare its text themselves.
     */
    private String completed;
    private String grade_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }
}
