/*
 * Parcelable model with a public select flag and id, schedule, first class, last class and type
 * strings. writeToParcel and the Parcel constructor must keep the same order: select as a byte,
 * then lesselid, schedule, first_class, last_class, type. A mismatch shifts values into the wrong
 * fields. CREATOR rebuilds instances through that constructor.
 */
package com.quavovo.dialog.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CancelEntity implements Parcelable {
    /**
     * Public field, so CancelAdapter reads and writes it directly as well as through setSelect.
     */
    public boolean select;
    private String lesselid;
    private String schedule;
    private String first_class;
    private String last_class;
    private String type;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getLesselid() {
        return lesselid;
    }

    public void setLesselid(String lesselid) {
        this.lesselid = lesselid;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getFirst_class() {
        return first_class;
    }

    public void setFirst_class(String first_class) {
        this.first_class = first_class;
    }

    public String getLast_class() {
        return last_class;
    }

    public void setLast_class(String last_class) {
        this.last_class = last_class;
    }

    public CancelEntity() {
    }

    protected CancelEntity(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        select = in.readByte() != 0;
        lesselid = in.readString();
        schedule = in.readString();
        first_class = in.readString();
        last_class = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeString(lesselid);
        dest.writeString(schedule);
        dest.writeString(first_class);
        dest.writeString(last_class);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened content holds no file descriptors.
        return 0;
    }

    public static final Creator<CancelEntity> CREATOR = new Creator<CancelEntity>() {
        @Override
        public CancelEntity createFromParcel(Parcel in) {
            return new CancelEntity(in);
        }

        @Override
        public CancelEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size for the caller to fill.
            return new CancelEntity[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
