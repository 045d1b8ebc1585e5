/*
 * Turns each byte into two lower-case hex digits, high nibble first, so the text is twice as long
 * as the array.
 */
package com.ralberen.common.util.string;

/**
 * Lower-case hex text of bytes.
 */
public class HexDump {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHex(byte[] data) {
        // Null in, null out; an empty array gives "".
        if (data == null) {
            return null;
        }
        char[] buf = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            // The shift and mask keep negative bytes in range: -1, which is 0xFF, gives "ff" and
            // never a negative index.
            buf[i++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[i++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }
}
