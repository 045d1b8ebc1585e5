/*
 * Mutable holder for several string fields, a list of TimeData and an int slot limit, with one
 * plain getter and setter per field. No method reads another field or checks its input. Every
 * value, including a null list or string, is returned exactly as last set.
 */
package com.ralberen.okface.result;

import java.util.List;

public class BookClassData {

    private String course_type;
    private String reservation_method;
    private String booking_msg;
    private String schedule;
    private String booking_date;
    /**
     * Starts at 2, so an instance whose setter is never called reports 2 rather than the int
     * default 0. setMax_slot accepts any int, including zero or a negative number.
     */
    private int max_slot=2;
    private List<TimeData> list;
    private String check_msg;

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getReservation_method() {
        return reservation_method;
    }

    public void setReservation_method(String reservation_method) {
        this.reservation_method = reservation_method;
    }

    public String getBooking_msg() {
        return booking_msg;
    }

    public void setBooking_msg(String booking_msg) {
        this.booking_msg = booking_msg;
    }

    public List<TimeData> getList() {
        return list;
    }

    public void setList(List<TimeData> list) {
        this.list = list;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public int getMax_slot() {
        return max_slot;
    }

    public void setMax_slot(int max_slot) {
        this.max_slot = max_slot;
    }

    public String getCheck_msg() {
        return check_msg;
    }

    public void setCheck_msg(String check_msg) {
        this.check_msg = check_msg;
    }
}
