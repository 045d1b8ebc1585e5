/*
 * Wraps one engine callback payload with its type tag; JSON text is kept as UTF-8 bytes and
 * decoded again on each text call.
 */
package com.lanvatia.aiengine;

/**
 * 引擎回调的一条结果：JSON 文本或二进制数据
 */
public final class EvalResult {
    public static final int TYPE_JSON = 1;
    public static final int TYPE_BINARY = 2;

    private final int type;
    private final byte[] data;

    public EvalResult(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Used for results built locally, such as those from onLocalError.
     */
    static EvalResult json(String text) {
        return new EvalResult(TYPE_JSON, text.getBytes(com.lanvatia.aiengine.inner.FUN.UTF8_CHARSET));
    }

    public int type() {
        return type;
    }

    public boolean isBinary() {
        return type == TYPE_BINARY;
    }

    public byte[] binary() {
        return data;
    }

    public String text() {
        // Gives null for binary payloads, so check isBinary or type first.
        return type == TYPE_JSON ? new String(data, com.lanvatia.aiengine.inner.FUN.UTF8_CHARSET) : null;
    }

    @Override
    public String toString() {
        // A binary result prints only its size, e.g. "binary(320)".
        return type == TYPE_JSON ? text() : "binary(" + data.length + ")";
    }
}
