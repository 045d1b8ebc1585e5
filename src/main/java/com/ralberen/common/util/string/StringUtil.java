/*
 * Small static helpers for time text, random ids and hashing, each complete in one call.
 */
package com.ralberen.common.util.string;

import java.util.Locale;
import java.util.UUID;

public class StringUtil {

    /**
     * Milliseconds as "mm:ss" ("h:mm:ss" from one hour on).
     */
    public static String formatSeconds(long millis) {
        // The part below one second is dropped, so 59999 ms shows as "00:59".
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            // Example: 3725000 ms is 3725 s, which gives h 1, m 2 and s 5, printed as "1:02:05";
            // Locale.US keeps the digits ASCII on any device locale.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String get32UUID() {
        // A random UUID without its hyphens, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String makeMd5(String value) {
        return MD5.getStringMD5(value);
    }
}
