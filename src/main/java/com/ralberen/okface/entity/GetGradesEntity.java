/*
 * Holds the id and unit text of a grade as plain strings, both null until set; nothing is
 * validated.
 */
package com.ralberen.okface.entity;

/**
 * A grade that a lesson can be moved to.
 */
public class GetGradesEntity {

    private String id;
    private String unit;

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
}
