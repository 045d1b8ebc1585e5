/*
 * Holds one record of thirty-five String fields and lets Android pass it between components as a
 * Parcelable. Callers fill it through the no-argument constructor and setters, or Android rebuilds
 * it through CREATOR, which calls the Parcel constructor. writeToParcel writes every field in one
 * fixed sequence, and the Parcel constructor reads them back in that same sequence. The parcel
 * holds no field names, so the two lists must stay aligned whenever a field is added, removed or
 * moved. No field is parsed or checked here, so numeric or time values stay as the text they were
 * set with.
 */
package com.ralberen.remote.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterDataEntity implements Parcelable {
    /**
     * Every field is a String and starts as null; nothing here converts or validates them, so
     * callers must parse values such as amounts or counts themselves.
     */
    private String id;
    private String ptitle;
    private String pbegtime;
    private String pendtime;
    private String bbegtime;
    private String bendtime;
    private String precost;
    private String free;
    private String give1;
    private String give2;
    private String prenums;
    private String puse;
    private String operator;
    private String createtime;
    private String money;
    private String uniacid;
    private String acid;
    private String classes;
    private String num2;
    private String validity_period;
    private String num1_points;
    private String num2_points;
    private String num4_points;
    private String num5_points;
    private String fake_amount;
    private String description;
    private String description2;
    private String description3;
    private String status;
    private String maxmakeuptimes;
    private String maxchangetimes;
    private String first_lvl_bonus;
    private String second_lvl_bonus;
    private String img_path;
    private String uni_type;

    /**
     * Leaves every field null; used when the object is built by hand and filled through the
     * setters.
     */
    public RegisterDataEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: the n-th readString returns
     * the n-th writeString value. Swapping two lines here, or adding a field on only one side,
     * shifts every later value into the wrong field without any error.
     */
    protected RegisterDataEntity(Parcel in) {
        // A null written by writeString comes back as null here, so unset fields survive the round
        // trip as null.
        id = in.readString();
        ptitle = in.readString();
        pbegtime = in.readString();
        pendtime = in.readString();
        bbegtime = in.readString();
        bendtime = in.readString();
        precost = in.readString();
        free = in.readString();
        give1 = in.readString();
        give2 = in.readString();
        prenums = in.readString();
        puse = in.readString();
        operator = in.readString();
        createtime = in.readString();
        money = in.readString();
        uniacid = in.readString();
        acid = in.readString();
        classes = in.readString();
        num2 = in.readString();
        validity_period = in.readString();
        num1_points = in.readString();
        num2_points = in.readString();
        // num4_points and num5_points sit between num2_points and fake_amount in the parcel,
        // matching the field order, even though their getters and setters are declared at the end
        // of the class.
        num4_points = in.readString();
        num5_points = in.readString();
        fake_amount = in.readString();
        description = in.readString();
        description2 = in.readString();
        description3 = in.readString();
        status = in.readString();
        maxmakeuptimes = in.readString();
        maxchangetimes = in.readString();
        first_lvl_bonus = in.readString();
        second_lvl_bonus = in.readString();
        img_path = in.readString();
        // uni_type is the last value read; a field appended to the class must be read after it
        // here and written after uni_type in writeToParcel.
        uni_type = in.readString();

    }

    /**
     * The getters and setters below only store and return the reference, with no trimming, copying
     * or null checks, so a value set here is exactly what writeToParcel sends.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPtitle() {
        return ptitle;
    }

    public void setPtitle(String ptitle) {
        this.ptitle = ptitle;
    }

    public String getPbegtime() {
        return pbegtime;
    }

    public void setPbegtime(String pbegtime) {
        this.pbegtime = pbegtime;
    }

    public String getPendtime() {
        return pendtime;
    }

    public void setPendtime(String pendtime) {
        this.pendtime = pendtime;
    }

    public String getBbegtime() {
        return bbegtime;
    }

    public void setBbegtime(String bbegtime) {
        this.bbegtime = bbegtime;
    }

    public String getBendtime() {
        return bendtime;
    }

    public void setBendtime(String bendtime) {
        this.bendtime = bendtime;
    }

    public String getPrecost() {
        return precost;
    }

    public void setPrecost(String precost) {
        this.precost = precost;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getGive1() {
        return give1;
    }

    public void setGive1(String give1) {
        this.give1 = give1;
    }

    public String getGive2() {
        return give2;
    }

    public void setGive2(String give2) {
        this.give2 = give2;
    }

    public String getPrenums() {
        return prenums;
    }

    public void setPrenums(String prenums) {
        this.prenums = prenums;
    }

    public String getPuse() {
        return puse;
    }

    public void setPuse(String puse) {
        this.puse = puse;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }

    public String getAcid() {
        return acid;
    }

    public void setAcid(String acid) {
        this.acid = acid;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getNum2() {
        return num2;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }

    public String getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(String validity_period) {
        this.validity_period = validity_period;
    }

    public String getNum1_points() {
        return num1_points;
    }

    public void setNum1_points(String num1_points) {
        this.num1_points = num1_points;
    }

    public String getNum2_points() {
        return num2_points;
    }

    public void setNum2_points(String num2_points) {
        this.num2_points = num2_points;
    }

    public String getFake_amount() {
        return fake_amount;
    }

    public void setFake_amount(String fake_amount) {
        this.fake_amount = fake_amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getDescription3() {
        return description3;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMaxmakeuptimes() {
        return maxmakeuptimes;
    }

    public void setMaxmakeuptimes(String maxmakeuptimes) {
        this.maxmakeuptimes = maxmakeuptimes;
    }

    public String getMaxchangetimes() {
        return maxchangetimes;
    }

    public void setMaxchangetimes(String maxchangetimes) {
        this.maxchangetimes = maxchangetimes;
    }

    public String getFirst_lvl_bonus() {
        return first_lvl_bonus;
    }

    public void setFirst_lvl_bonus(String first_lvl_bonus) {
        this.first_lvl_bonus = first_lvl_bonus;
    }

    public String getSecond_lvl_bonus() {
        return second_lvl_bonus;
    }

    public void setSecond_lvl_bonus(String second_lvl_bonus) {
        this.second_lvl_bonus = second_lvl_bonus;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getUni_type() {
        return uni_type;
    }

    public void setUni_type(String uni_type) {
        this.uni_type = uni_type;
    }

    /**
     * Returns 0 because no field is a file descriptor; every value is a plain string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; flags is not used
     * because only strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ptitle);
        dest.writeString(pbegtime);
        dest.writeString(pendtime);
        dest.writeString(bbegtime);
        dest.writeString(bendtime);
        dest.writeString(precost);
        dest.writeString(free);
        dest.writeString(give1);
        dest.writeString(give2);
        dest.writeString(prenums);
        dest.writeString(puse);
        dest.writeString(operator);
        dest.writeString(createtime);
        dest.writeString(money);
        dest.writeString(uniacid);
        dest.writeString(acid);
        dest.writeString(classes);
        dest.writeString(num2);
        dest.writeString(validity_period);
        dest.writeString(num1_points);
        dest.writeString(num2_points);
        // num4_points and num5_points are the 23rd and 24th values written, the same slots the
        // Parcel constructor reads them from.
        dest.writeString(num4_points);
        dest.writeString(num5_points);
        dest.writeString(fake_amount);
        dest.writeString(description);
        dest.writeString(description2);
        dest.writeString(description3);
        dest.writeString(status);
        dest.writeString(maxmakeuptimes);
        dest.writeString(maxchangetimes);
        dest.writeString(first_lvl_bonus);
        dest.writeString(second_lvl_bonus);
        dest.writeString(img_path);
        // uni_type is the 35th and last value written.
        dest.writeString(uni_type);

    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances when reading
     * a parcel, so it must keep this name and these modifiers.
     */
    public static final Parcelable.Creator<RegisterDataEntity> CREATOR = new Parcelable.Creator<RegisterDataEntity>() {
        @Override
        public RegisterDataEntity createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the 35 strings in order.
            return new RegisterDataEntity(in);
        }

        @Override
        public RegisterDataEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills it when unparceling
            // arrays of this type.
            return new RegisterDataEntity[size];
        }
    };

    /**
     * These accessors belong with num2_points in field order; their place in the class does not
     * affect parcel order, which follows writeToParcel.
     */
    public String getNum4_points() {
        return num4_points;
    }

    public void setNum4_points(String num4_points) {
        this.num4_points = num4_points;
    }

    public String getNum5_points() {
        return num5_points;
    }

    public void setNum5_points(String num5_points) {
        this.num5_points = num5_points;
    }

}
