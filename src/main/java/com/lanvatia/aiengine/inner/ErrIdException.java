/*
 * Checked exception that keeps a numeric error id and its text apart, while getMessage joins them;
 * e.g. 900005 with "the engine is not created" gives "900005: the engine is not created".
 * Instances come only from the static e factories.
 */
package com.lanvatia.aiengine.inner;

/**
 * 带错误号的异常
 */
public class ErrIdException extends Exception {
    public final int errId;
    public final String error;

    private ErrIdException(int errId, String error, Throwable cause) {
        super(errId + ": " + error, cause);
        this.errId = errId;
        this.error = error;
    }

    public static ErrIdException e(int errId, String error) {
        return new ErrIdException(errId, error, null);
    }

    public static ErrIdException e(int errId, String error, Throwable cause) {
        return new ErrIdException(errId, error, cause);
    }
}
