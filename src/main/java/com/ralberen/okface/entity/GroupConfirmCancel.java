/*
 * Carries three strings of a group lesson cancel confirmation, with plain getters and setters and
 * no checks.
 */
package com.ralberen.okface.entity;

/**
 * Group lesson cancel confirmation.
 */
public class GroupConfirmCancel {

    private String type;
    /**
     * total_lesson is kept as text, not a number, so any arithmetic needs parsing first.
     */
    private String total_lesson;
    private String schedule;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotal_lesson() {
        return total_lesson;
    }

    public void setTotal_lesson(String total_lesson) {
        this.total_lesson = total_lesson;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
