/*
 * Holds one calendar result: a header title, a list of CalendarLessonItem entries, start and end
 * dates stored as long values, a NoticeMessage and a first_access int. All are exposed through
 * plain getters and setters with no checks between them.
 */
package com.ralberen.remote.result;

import java.util.List;

public class CalendarData {
    private String header_title;
    private List<CalendarLessonItem> list;
    /**
     * start_date and end_date default to 0, and nothing here checks that start_date is not after
     * end_date.
     */
    private long start_date;
    private long end_date;
    private NoticeMessage notification;
    /**
     * Stays 0 unless set; any int is stored as given.
     */
    private int first_access = 0;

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

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public NoticeMessage getNotification() {
        return notification;
    }

    public void setNotification(NoticeMessage notification) {
        this.notification = notification;
    }

    public int getFirst_access() {
        return first_access;
    }

    public void setFirst_access(int first_access) {
        this.first_access = first_access;
    }
}
