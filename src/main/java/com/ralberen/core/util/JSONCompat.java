/*
 * Reads one typed value from a fastjson JSONObject and returns a fallback instead of throwing when
 * the object is null or the key is absent: -1 for ints, null for the rest. The boolean, object and
 * array readers also swallow conversion errors and return null, while readInt catches nothing.
 */
package com.ralberen.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JSONCompat {
    public static int readInt(String key, JSONObject json) {
        if (json == null) return -1;
        if (json.containsKey(key)) {
            // A key mapped to JSON null yields 0 here, not -1, and a stored -1 is
            // indistinguishable from a missing key.
            return json.getIntValue(key);
        }
        return -1;
    }
    public static Boolean readBoolean(String key, JSONObject json) {
        if (json == null) return null;
        try {
            if (json.containsKey(key)) {
                return json.getBoolean(key);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static String readString(String key, JSONObject json) {
        if (json == null) return null;
        if (json.containsKey(key)) {
            return json.getString(key);
        }
        return null;
    }

    public static JSONObject readObject(String key, JSONObject json) {
        if (json == null) return null;
        try {
            if (json.containsKey(key)) {
                return json.getJSONObject(key);
            }
        } catch (Exception ignore) { }
        return null;
    }

    public static JSONArray readArray(String key, JSONObject json) {
        if (json == null) return null;
        try {
            if (json.containsKey(key)) {
                return json.getJSONArray(key);
            }
        } catch (Exception ignore) { }
        return null;
    }
}
