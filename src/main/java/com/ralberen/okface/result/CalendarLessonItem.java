/*
 * Pairs one date string with the list of CalendarLessonInfo entries for that day; getList returns
 * the stored list, which is null until setList runs.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * One day of lessons in the older calendar answer.
 */
public class CalendarLessonItem {

    private String date;
    private List<CalendarLessonInfo> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<CalendarLessonInfo> getList() {
        return list;
    }

    public void setList(List<CalendarLessonInfo> list) {
        this.list = list;
    }
}
