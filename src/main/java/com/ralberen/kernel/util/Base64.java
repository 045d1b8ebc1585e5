/*
 * Wraps android.util.Base64 with the DEFAULT flag; decodeFast does exactly the same as decode.
 */
package com.ralberen.kernel.util;

/**
 * Base64 decoding of text (standard alphabet, line breaks and padding allowed).
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static byte[] decodeFast(String str) {
        return decode(str);
    }
}
