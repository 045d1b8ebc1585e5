/*
 * Holds one grade option as six strings: an id, a name, a picture, a completed value, a button
 * value and a gray_text value. It is a Parcelable, so it can travel through Intents and Bundles.
 * writeToParcel and the protected constructor handle the six values in the same fixed order.
 */
package com.ralberen.okface.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectGradeEntity implements Parcelable {

    private String grade_id;
    private String grade_name;
    private String picture;
    private String completed;
    private String button;
    private String gray_text;

    public SelectGradeEntity() {
    }

    /**
     * Reads the six strings in the exact order writeToParcel writes them. Reordering either side
     * would put values into the wrong fields, for example the picture into grade_name.
     */
    protected SelectGradeEntity(Parcel in) {
        grade_id = in.readString();
        grade_name = in.readString();
        picture = in.readString();
        completed = in.readString();
        button = in.readString();
        gray_text = in.readString();
    }

    /**
     * Android locates this public static CREATOR by reflection when rebuilding the object from a
     * Parcel.
     */
    public static final Creator<SelectGradeEntity> CREATOR = new Creator<SelectGradeEntity>() {
        @Override
        public SelectGradeEntity createFromParcel(Parcel in) {
            return new SelectGradeEntity(in);
        }

        @Override
        public SelectGradeEntity[] newArray(int size) {
            return new SelectGradeEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(grade_id);
        dest.writeString(grade_name);
        dest.writeString(picture);
        dest.writeString(completed);
        dest.writeString(button);
        dest.writeString(gray_text);
    }

    @Override
    public int describeContents() {
        // Returns 0 since no field is a file descriptor.
        return 0;
    }


    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getGray_text() {
        return gray_text;
    }

    public void setGray_text(String gray_text) {
        this.gray_text = gray_text;
    }
}
