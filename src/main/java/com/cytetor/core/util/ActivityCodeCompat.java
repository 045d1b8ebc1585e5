/*
 * Holds one integer code constant, CODE_OPEN_CANCELCOURSE, for callers to share.
 */
package com.cytetor.core.util;

public class ActivityCodeCompat {
    public static final int CODE_OPEN_CANCELCOURSE = 2011;
}
