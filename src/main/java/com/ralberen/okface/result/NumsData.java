/*
 * Holds four lesson counters of the student as strings named num1, num2, num4 and num5, with plain
 * accessors.
 */
package com.ralberen.okface.result;

/**
 * Lesson counters of the student.
 */
public class NumsData {

    /**
     * Each counter is text, so a caller adding them must parse each value first.
     */
    private String num1;
    private String num2;
    private String num4;
    private String num5;

    public String getNum1() {
        return num1;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public String getNum2() {
        return num2;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }

    public String getNum4() {
        return num4;
    }

    public void setNum4(String num4) {
        this.num4 = num4;
    }

    public String getNum5() {
        return num5;
    }

    public void setNum5(String num5) {
        this.num5 = num5;
    }
}
