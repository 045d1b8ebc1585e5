/*
 * Owns one native engine handle and wraps its calls, and every method is synchronized, so calls on
 * the handle run one at a time. aiengine_new must succeed first; until then, start, feed and stop
 * throw 900005 through check, while cancel and delete do nothing. A zero handle from new, or a
 * nonzero return from the other calls, becomes an ErrIdException carrying the native last error.
 */
package com.lanvatia.aiengine.inner;

import android.content.Context;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.EvalResult;

/**
 * Java 层对内核句柄的封装
 */
public final class CommonSdk {

    public interface Callback {
        void onResult(String tokenId, EvalResult result);
    }

    private long mHandle = 0;

    public synchronized void aiengine_new(String cfg, Context context) throws ErrIdException {
        // A handle of 0 means creation failed; it is stored anyway, so later calls report "not
        // created".
        mHandle = AIEngine.aiengine_new(cfg, context);
        if (mHandle == 0)
            throw ErrIdException.e(AIEngine.aiengine_last_errid(), AIEngine.aiengine_last_error());
    }

    public synchronized String aiengine_start(String param, final Callback callback, Context context) throws ErrIdException {
        check();
        // The native side writes the token id into this 64-byte buffer, and it is decoded up to
        // the first zero byte.
        byte[] id = new byte[64];
        int rc = AIEngine.aiengine_start(mHandle, param, id, new AIEngine.aiengine_callback() {
            @Override
            public int run(byte[] tokenId, int type, byte[] data, int size) {
                // Copies exactly size bytes into an array owned by the EvalResult, separate from
                // the data array passed in.
                byte[] copy = new byte[size];
                System.arraycopy(data, 0, copy, 0, size);
                callback.onResult(new String(tokenId, 0, FUN.strLen(tokenId, tokenId.length), FUN.UTF8_CHARSET),
                        new EvalResult(type, copy));
                // Returns 0 to the native caller after every delivery.
                return 0;
            }
        }, context);
        if (rc != 0)
            throw ErrIdException.e(AIEngine.aiengine_last_errid(), AIEngine.aiengine_last_error());
        return new String(id, 0, FUN.strLen(id, id.length), FUN.UTF8_CHARSET);
    }

    public synchronized void aiengine_feed(byte[] buf, int size) throws ErrIdException {
        check();
        if (AIEngine.aiengine_feed(mHandle, buf, size) != 0)
            throw ErrIdException.e(AIEngine.aiengine_last_errid(), AIEngine.aiengine_last_error());
    }

    public synchronized void aiengine_stop() throws ErrIdException {
        check();
        if (AIEngine.aiengine_stop(mHandle) != 0)
            throw ErrIdException.e(AIEngine.aiengine_last_errid(), AIEngine.aiengine_last_error());
    }

    public synchronized void aiengine_cancel_all() {
        if (mHandle != 0)
            AIEngine.aiengine_cancel(mHandle);
    }

    public synchronized void aiengine_delete() {
        if (mHandle != 0) {
            AIEngine.aiengine_delete(mHandle);
            // Zeroing the handle makes a second delete do nothing and makes later calls fail in
            // check.
            mHandle = 0;
        }
    }

    private void check() throws ErrIdException {
        if (mHandle == 0)
            throw ErrIdException.e(900005, "the engine is not created");
    }
}
