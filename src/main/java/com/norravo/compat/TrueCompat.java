/*
 * Maps an online status code to a boolean; only 1 counts as online.
 */
package com.norravo.compat;

public class TrueCompat {
    //是否在线
    public final static boolean isOnline(int value) {
        return value == 1 ? true : false;
    }
}
