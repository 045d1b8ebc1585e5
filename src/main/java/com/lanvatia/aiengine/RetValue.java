/*
 * Immutable outcome of an SDK call: an error id and message, plus an optional cause from the
 * failure behind it.
 */
package com.lanvatia.aiengine;

/**
 * 接口返回值，errId 为 0 表示成功
 */
public final class RetValue {
    public final int errId;
    public final String error;
    public final Throwable cause;

    private RetValue(int errId, String error, Throwable cause) {
        this.errId = errId;
        this.error = error;
        this.cause = cause;
    }

    public static RetValue ok() {
        // Success always has errId 0, an empty message and no cause.
        return new RetValue(0, "", null);
    }

    public static RetValue err(int errId, String error) {
        return new RetValue(errId, error, null);
    }

    public static RetValue err(int errId, String error, Throwable cause) {
        return new RetValue(errId, error, cause);
    }

    @Override
    public String toString() {
        // The cause is not part of this text.
        return "RetValue{errId=" + errId + ", error=" + error + "}";
    }
}
