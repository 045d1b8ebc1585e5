/*
 * Holds a lesson's lessontype and time as two plain strings with getters and setters, unparsed and
 * unchecked.
 */
package com.ralberen.remote.result;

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
