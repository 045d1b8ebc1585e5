/*
 * Turns one Base64 string into trimmed UTF-8 text through a single static method.
 */
package com.ralberen.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The token server sends ids Base64-encoded; this gives the plain text back.
 */
public class AgoraTokenCompat {

    public static String decrypt(String value) {
        // Null and empty input come back unchanged.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Text that is not valid Base64 makes Base64.decode throw, and the exception leaves this
        // method; trim removes whitespace and line breaks around the decoded text.
        return new String(Base64.decode(value, Base64.NO_WRAP), Charset.forName("UTF-8")).trim();
    }
}
