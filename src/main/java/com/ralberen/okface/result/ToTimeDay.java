/*
 * Maps a JSON object keyed by half-hour clock strings onto twenty-six int fields, one per slot
 * from "09:00" through "21:30". Each getter and setter carries the same fastjson JSONField name,
 * so parsing and serializing both use the clock string rather than the Java property name. The
 * class holds no logic and stores and returns values as given. ToBCSData uses it as the value for
 * each of its seven keys.
 */
package com.ralberen.okface.result;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Slot keys follow a fixed 30-minute step. The hour always has two digits with a leading zero, so
 * nine o'clock is "09:00", and afternoon hours use 24-hour form, so half past two is "14:30".
 */
public class ToTimeDay {

    /**
     * The fields are primitive ints, so a slot key missing from the input leaves its value at 0. A
     * missing slot therefore cannot be told apart from one sent explicitly as 0.
     */
    private int t_0900;
    private int t_0930;
    private int t_1000;
    private int t_1030;
    private int t_1100;
    private int t_1130;
    private int t_1200;
    private int t_1230;
    private int t_1300;
    private int t_1330;
    private int t_1400;
    private int t_1430;
    private int t_1500;
    private int t_1530;
    private int t_1600;
    private int t_1630;
    private int t_1700;
    private int t_1730;
    private int t_1800;
    private int t_1830;
    private int t_1900;
    private int t_1930;
    private int t_2000;
    private int t_2030;
    private int t_2100;
    private int t_2130;

    /**
     * Example: parsing {"09:00": 3} calls setT_0900(3), after which getT_0900 returns 3.
     * Serializing then writes the value back under "09:00" instead of a name derived from the
     * getter.
     */
    @JSONField(name = "09:00")
    public int getT_0900() {
        return t_0900;
    }

    /**
     * The setter repeats the getter's name; keeping the two equal keeps a single key for both
     * directions.
     */
    @JSONField(name = "09:00")
    public void setT_0900(int t_0900) {
        this.t_0900 = t_0900;
    }

    @JSONField(name = "09:30")
    public int getT_0930() {
        return t_0930;
    }

    @JSONField(name = "09:30")
    public void setT_0930(int t_0930) {
        this.t_0930 = t_0930;
    }

    @JSONField(name = "10:00")
    public int getT_1000() {
        return t_1000;
    }

    @JSONField(name = "10:00")
    public void setT_1000(int t_1000) {
        this.t_1000 = t_1000;
    }

    @JSONField(name = "10:30")
    public int getT_1030() {
        return t_1030;
    }

    @JSONField(name = "10:30")
    public void setT_1030(int t_1030) {
        this.t_1030 = t_1030;
    }

    @JSONField(name = "11:00")
    public int getT_1100() {
        return t_1100;
    }

    @JSONField(name = "11:00")
    public void setT_1100(int t_1100) {
        this.t_1100 = t_1100;
    }

    @JSONField(name = "11:30")
    public int getT_1130() {
        return t_1130;
    }

    @JSONField(name = "11:30")
    public void setT_1130(int t_1130) {
        this.t_1130 = t_1130;
    }

    @JSONField(name = "12:00")
    public int getT_1200() {
        return t_1200;
    }

    @JSONField(name = "12:00")
    public void setT_1200(int t_1200) {
        this.t_1200 = t_1200;
    }

    @JSONField(name = "12:30")
    public int getT_1230() {
        return t_1230;
    }

    @JSONField(name = "12:30")
    public void setT_1230(int t_1230) {
        this.t_1230 = t_1230;
    }

    /**
     * From 1 pm onward the key uses the 24-hour hour, so "13:00" matches field t_1300.
     */
    @JSONField(name = "13:00")
    public int getT_1300() {
        return t_1300;
    }

    @JSONField(name = "13:00")
    public void setT_1300(int t_1300) {
        this.t_1300 = t_1300;
    }

    @JSONField(name = "13:30")
    public int getT_1330() {
        return t_1330;
    }

    @JSONField(name = "13:30")
    public void setT_1330(int t_1330) {
        this.t_1330 = t_1330;
    }

    @JSONField(name = "14:00")
    public int getT_1400() {
        return t_1400;
    }

    @JSONField(name = "14:00")
    public void setT_1400(int t_1400) {
        this.t_1400 = t_1400;
    }

    @JSONField(name = "14:30")
    public int getT_1430() {
        return t_1430;
    }

    @JSONField(name = "14:30")
    public void setT_1430(int t_1430) {
        this.t_1430 = t_1430;
    }

    @JSONField(name = "15:00")
    public int getT_1500() {
        return t_1500;
    }

    @JSONField(name = "15:00")
    public void setT_1500(int t_1500) {
        this.t_1500 = t_1500;
    }

    @JSONField(name = "15:30")
    public int getT_1530() {
        return t_1530;
    }

    @JSONField(name = "15:30")
    public void setT_1530(int t_1530) {
        this.t_1530 = t_1530;
    }

    /**
     * Adding a slot needs a new int field plus a getter and setter both annotated with the new
     * key. The field name itself has no effect on the JSON key.
     */
    @JSONField(name = "16:00")
    public int getT_1600() {
        return t_1600;
    }

    @JSONField(name = "16:00")
    public void setT_1600(int t_1600) {
        this.t_1600 = t_1600;
    }

    @JSONField(name = "16:30")
    public int getT_1630() {
        return t_1630;
    }

    @JSONField(name = "16:30")
    public void setT_1630(int t_1630) {
        this.t_1630 = t_1630;
    }

    @JSONField(name = "17:00")
    public int getT_1700() {
        return t_1700;
    }

    @JSONField(name = "17:00")
    public void setT_1700(int t_1700) {
        this.t_1700 = t_1700;
    }

    @JSONField(name = "17:30")
    public int getT_1730() {
        return t_1730;
    }

    @JSONField(name = "17:30")
    public void setT_1730(int t_1730) {
        this.t_1730 = t_1730;
    }

    @JSONField(name = "18:00")
    public int getT_1800() {
        return t_1800;
    }

    @JSONField(name = "18:00")
    public void setT_1800(int t_1800) {
        this.t_1800 = t_1800;
    }

    @JSONField(name = "18:30")
    public int getT_1830() {
        return t_1830;
    }

    @JSONField(name = "18:30")
    public void setT_1830(int t_1830) {
        this.t_1830 = t_1830;
    }

    @JSONField(name = "19:00")
    public int getT_1900() {
        return t_1900;
    }

    @JSONField(name = "19:00")
    public void setT_1900(int t_1900) {
        this.t_1900 = t_1900;
    }

    @JSONField(name = "19:30")
    public int getT_1930() {
        return t_1930;
    }

    @JSONField(name = "19:30")
    public void setT_1930(int t_1930) {
        this.t_1930 = t_1930;
    }

    @JSONField(name = "20:00")
    public int getT_2000() {
        return t_2000;
    }

    @JSONField(name = "20:00")
    public void setT_2000(int t_2000) {
        this.t_2000 = t_2000;
    }

    @JSONField(name = "20:30")
    public int getT_2030() {
        return t_2030;
    }

    @JSONField(name = "20:30")
    public void setT_2030(int t_2030) {
        this.t_2030 = t_2030;
    }

    @JSONField(name = "21:00")
    public int getT_2100() {
        return t_2100;
    }

    @JSONField(name = "21:00")
    public void setT_2100(int t_2100) {
        this.t_2100 = t_2100;
    }

    /**
     * This is the last slot, "21:30"; an input key such as "22:00" has no matching setter here.
     */
    @JSONField(name = "21:30")
    public int getT_2130() {
        return t_2130;
    }

    @JSONField(name = "21:30")
    public void setT_2130(int t_2130) {
        this.t_2130 = t_2130;
    }

}
