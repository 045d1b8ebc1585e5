/*
 * Quotes one CSV field; e.g. say "hi" becomes "say ""hi""", and null becomes "".
 */
package com.lanvatia.aiengine.inner;

/**
 * CSV 字段转义
 */
final class CSV {
    private CSV() {
    }

    /**
     * 加双引号，内部的双引号写两遍
     */
    static String Quote(String s) {
        if (s == null)
            s = "";
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
