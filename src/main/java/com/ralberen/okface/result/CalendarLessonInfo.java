/*
 * Holds two strings, lessontype and time, behind plain getters and setters; both stay null until
 * they are set.
 */
package com.ralberen.okface.result;

public class CalendarLessonInfo {
    private String lessontype;
    private String time;

    public String getLessontype() {
        return lessontype;
    }

    public void setLessontype(String lessontype) {
        this.lessontype = lessontype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
