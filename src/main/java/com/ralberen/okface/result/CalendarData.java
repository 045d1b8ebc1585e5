/*
 * Pairs a header string with a list of CalendarLessonItem through plain accessors. The list
 * reference is stored and returned as given, without a copy.
 */
package com.ralberen.okface.result;

import java.util.List;

public class CalendarData {
    private String header_title;
    private List<CalendarLessonItem> list;

    public String getHeader_title() {
        return header_title;
    }

    public void setHeader_title(String header_title) {
        this.header_title = header_title;
    }


    public List<CalendarLessonItem> getList() {
        return list;
    }

    public void setList(List<CalendarLessonItem> list) {
        this.list = list;
    }
}
