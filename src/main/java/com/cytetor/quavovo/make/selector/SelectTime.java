/*
 * Carries the picker's result between screens as a Parcelable. Both lists are written and read as
 * whole lists, and HourEntity items are rebuilt through their own CREATOR. The getters hand back
 * the held lists themselves, so changes made through them change this object.
 */
package com.cytetor.quavovo.make.selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytetor.quavovo.make.entity.HourEntity;

import java.util.List;

/**
 * Teacher filter chosen in the time picker: sexes, time slots, the picker's code and the week order
 * (-1 when none was chosen).
 */
public class SelectTime implements Parcelable {

    private List<String> sex;
    private List<HourEntity> times;
    private int code;
    /**
     * Starts at -1, meaning no order; the parcel carries the value, so this marker survives a
     * round trip.
     */
    private int sortweek = -1;

    public SelectTime() {
    }

    protected SelectTime(Parcel in) {
        // The read order mirrors writeToParcel: sex, times, code, sortweek. A null list is written
        // as a null marker and read back as null, not as an empty list.
        sex = in.createStringArrayList();
        times = in.createTypedArrayList(HourEntity.CREATOR);
        code = in.readInt();
        sortweek = in.readInt();
    }

    public static final Creator<SelectTime> CREATOR = new Creator<SelectTime>() {
        @Override
        public SelectTime createFromParcel(Parcel in) {
            return new SelectTime(in);
        }

        @Override
        public SelectTime[] newArray(int size) {
            return new SelectTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(sex);
        dest.writeTypedList(times);
        dest.writeInt(code);
        dest.writeInt(sortweek);
    }

    public List<String> getSex() {
        return sex;
    }

    public void setSex(List<String> sex) {
        this.sex = sex;
    }

    public List<HourEntity> getTimes() {
        return times;
    }

    public void setTimes(List<HourEntity> times) {
        this.times = times;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSortweek() {
        return sortweek;
    }

    public void setSortweek(int sortweek) {
        this.sortweek = sortweek;
    }
}
