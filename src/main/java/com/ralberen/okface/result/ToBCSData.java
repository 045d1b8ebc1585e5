/*
 * Maps a JSON object keyed by the strings "1" to "7" onto seven ToTimeDay properties. It uses
 * fastjson JSONField names because those keys cannot be Java identifiers. Each property is
 * independent, and a key absent from the input leaves its field null.
 */
package com.ralberen.okface.result;

import com.alibaba.fastjson.annotation.JSONField;

public class ToBCSData {

    private ToTimeDay week1;
    private ToTimeDay week2;
    private ToTimeDay week3;
    private ToTimeDay week4;
    private ToTimeDay week5;
    private ToTimeDay week6;
    private ToTimeDay week7;

    /**
     * The same name sits on both the getter and the setter, so reading and writing JSON use the
     * same key "1". If it is dropped from one side, that direction falls back to the property name
     * week1.
     */
    @JSONField(name = "1")
    public ToTimeDay getWeek1() {
        return week1;
    }

    @JSONField(name = "1")
    public void setWeek1(ToTimeDay week1) {
        this.week1 = week1;
    }

    @JSONField(name = "2")
    public ToTimeDay getWeek2() {
        return week2;
    }

    @JSONField(name = "2")
    public void setWeek2(ToTimeDay week2) {
        this.week2 = week2;
    }

    @JSONField(name = "3")
    public ToTimeDay getWeek3() {
        return week3;
    }

    @JSONField(name = "3")
    public void setWeek3(ToTimeDay week3) {
        this.week3 = week3;
    }

    @JSONField(name = "4")
    public ToTimeDay getWeek4() {
        return week4;
    }

    @JSONField(name = "4")
    public void setWeek4(ToTimeDay week4) {
        this.week4 = week4;
    }

    @JSONField(name = "5")
    public ToTimeDay getWeek5() {
        return week5;
    }

    @JSONField(name = "5")
    public void setWeek5(ToTimeDay week5) {
        this.week5 = week5;
    }

    @JSONField(name = "6")
    public ToTimeDay getWeek6() {
        return week6;
    }

    @JSONField(name = "6")
    public void setWeek6(ToTimeDay week6) {
        this.week6 = week6;
    }

    @JSONField(name = "7")
    public ToTimeDay getWeek7() {
        return week7;
    }

    @JSONField(name = "7")
    public void setWeek7(ToTimeDay week7) {
        this.week7 = week7;
    }

}
