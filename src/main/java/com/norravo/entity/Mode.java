/*
 * Byte mode constants; BOTH's value 3 equals PAINT | PLAYBACK bitwise.
 */
package com.norravo.entity;

public class Mode {
    public static final byte PAINT = (byte) 1;
        public static final byte PLAYBACK = (byte) 2;
        public static final byte BOTH = (byte) 3;
}
