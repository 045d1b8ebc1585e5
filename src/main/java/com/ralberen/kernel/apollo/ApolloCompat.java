/*
 * Static shortcuts over the shared ConfigManager instance: each call looks up one stored config
 * key and falls back to the caller's default when the key is absent or its value is unusable. Long
 * and float values are parsed here from the string lookup, while int and boolean parsing is left
 * to the manager, and the two token getters read fixed keys.
 */
package com.ralberen.kernel.apollo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApolloCompat {

    public static boolean enable(String name, boolean def) {
        return ConfigManager.getInstance().enableItem(name, def);
    }

    public static String readConf(String name, String def) {
        return ConfigManager.getInstance().getConfigString(name, def);
    }

    public static String readConf(String name, String def, boolean byVersion) {
        return ConfigManager.getInstance().getConfigString(name, def, byVersion);
    }

    /**
     * Passes the default as its own string form, so a missing key parses back to def; stored text
     * that is not a valid long also yields def.
     */
    public static long readConfLong(String name, long def) {
        String conf = readConf(name, String.valueOf(def));
        try {
            return Long.parseLong(conf);
        } catch (Exception e) {
        }
        return def;
    }


    public static int readConfInt(String name, int def) {
        return ConfigManager.getInstance().getConfigInt(name, def);
    }

    /**
     * Empty stored text and parse failures both give def; for example "0.5" gives 0.5f, while
     * "abc" logs the exception and gives def.
     */
    public static float readConfFloat(String name, float def) {
        String conf = readConf(name, String.valueOf(def));
        if (TextUtils.isEmpty(conf)) {
            return def;
        }
        try {
            return Float.parseFloat(conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    private static final String DEF_KEY = "YOUR_TOKEN_KEY";

    private static final String DEF_USER = "YOUR_TOKEN_USER";

    /**
     * 接口加密key
     */
    public static final String getTokenKey() {
        return ApolloCompat.readConf("app.conf.key", DEF_KEY);
    }

    /**
     * 接口加密user
     */
    public static final String getTokenUser() {
        return ApolloCompat.readConf("app.conf.user", DEF_USER);
    }

    /**
     * Splits conf by the regular expression split into a new mutable list; null or empty conf
     * gives an empty list, and String.split drops trailing empty pieces, so "a,b," with "," gives
     * [a, b].
     */
    public static List<String> confList(String conf, String split) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(conf)) {
            String[] array = conf.split(split);
            if (array != null) {
                list.addAll(Arrays.asList(array));
            }
        }
        return list;
    }
}
