/*
 * Maps stored gender strings to booleans: "1" is male and "2" is female; any other value, null
 * included, is neither.
 */
package com.ralberen.kernel.account;

import android.text.TextUtils;

public final class GenderCompat {

    public static boolean isMale(String genderValue) {
        if (TextUtils.equals(genderValue, "1")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFemale(String genderValue) {
        if (TextUtils.equals(genderValue, "2")) {
            return true;
        } else {
            return false;
        }
    }
}
