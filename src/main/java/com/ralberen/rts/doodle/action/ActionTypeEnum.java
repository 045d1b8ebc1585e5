/*
 * Each constant carries a fixed int code, 0 to 7 in declaration order, read back through getValue.
 */
package com.ralberen.rts.doodle.action;

/**
 * Shape types of the doodle board, with the codes that ActionCompat.createAction takes.
 */
public enum ActionTypeEnum {
    Path(0), Rect(1), Oval(2), Point(3), Circle(4), FillRect(5), FillCircle(6), Line(7);

    private final int value;

    ActionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
