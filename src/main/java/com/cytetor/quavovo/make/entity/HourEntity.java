/*
 * A plain holder for one bookable slot, which travels between screens as a Parcelable. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. SelectTime nests
 * lists of these objects through CREATOR.
 */
package com.cytetor.quavovo.make.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One time-slot cell of the booking grids: weekday, hour, date and whether it is checked (1).
 */
public class HourEntity implements Parcelable {

    private int week;
    private String hour;
    private String day;
    private int check;

    public HourEntity() {
    }

    /**
     * The order must match writeToParcel exactly: week, hour, day, check. Reordering either side
     * shifts every value after the change.
     */
    protected HourEntity(Parcel in) {
        week = in.readInt();
        hour = in.readString();
        day = in.readString();
        check = in.readInt();
    }

    /**
     * Parcel uses this to rebuild instances, including typed lists such as SelectTime's times.
     */
    public static final Creator<HourEntity> CREATOR = new Creator<HourEntity>() {
        @Override
        public HourEntity createFromParcel(Parcel in) {
            return new HourEntity(in);
        }

        @Override
        public HourEntity[] newArray(int size) {
            return new HourEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(week);
        dest.writeString(hour);
        dest.writeString(day);
        dest.writeInt(check);
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
