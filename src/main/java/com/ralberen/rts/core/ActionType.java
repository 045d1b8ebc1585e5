/*
 * Byte constants that name the kinds of drawing action, numbered 0 through 8.
 */
package com.ralberen.rts.core;

public interface ActionType {
    /**
     * NONE is zero, so a byte field that was never assigned reads as no action.
     */
    public static final byte NONE = 0;
    public static final byte POINT = 1;
    public static final byte PATH = 2;
    public static final byte LINE = 3;
    public static final byte RECT = 4;
    public static final byte CIRCLE = 5;
    public static final byte FILLED_RECT = 6;
    public static final byte FILLED_CIRCLE = 7;
    public static final byte POINTER = 8;
}
