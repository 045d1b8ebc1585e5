/*
 * Holds an int and a list of CancelEntity, and can pass between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, the int first
 * and then the typed list. If the order differs, reading shifts every value.
 */
package com.ralberen.okface.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavovo.dialog.entity.CancelEntity;

import java.util.List;

public class GroupCancelData implements Parcelable {

    private int group_chance;
    private List<CancelEntity> list;

    public GroupCancelData() {
    }

    protected GroupCancelData(Parcel in) {
        group_chance = in.readInt();
        // Rebuilds each element through CancelEntity.CREATOR to match writeTypedList in
        // writeToParcel. A null list written there comes back as null.
        list = in.createTypedArrayList(CancelEntity.CREATOR);
    }

    public static final Creator<GroupCancelData> CREATOR = new Creator<GroupCancelData>() {
        @Override
        public GroupCancelData createFromParcel(Parcel in) {
            return new GroupCancelData(in);
        }

        @Override
        public GroupCancelData[] newArray(int size) {
            return new GroupCancelData[size];
        }
    };

    public int getGroup_chance() {
        return group_chance;
    }

    public void setGroup_chance(int group_chance) {
        this.group_chance = group_chance;
    }

    public List<CancelEntity> getList() {
        return list;
    }

    public void setList(List<CancelEntity> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(group_chance);
        dest.writeTypedList(list);
    }
}
