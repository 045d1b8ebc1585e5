/*
 * Groups the student and school details into five string fields with plain accessors; nothing is
 * derived, validated or defaulted, so each field stays null until its setter runs.
 */
package com.ralberen.okface.entity;

/**
 * Student info shown on the older home page.
 */
public class StudentInfo {

    private String student_avatar;
    private String student_nickname;
    /**
     * student_id is a string, so ids compare as text, not by number order.
     */
    private String student_id;
    private String school_name;
    /**
     * group_name is independent of school_name; neither is checked against the other.
     */
    private String group_name;

    public String getStudent_avatar() {
        return student_avatar;
    }

    public void setStudent_avatar(String student_avatar) {
        this.student_avatar = student_avatar;
    }

    public String getStudent_nickname() {
        return student_nickname;
    }

    public void setStudent_nickname(String student_nickname) {
        this.student_nickname = student_nickname;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
