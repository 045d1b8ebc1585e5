/*
 * Hands runnables to the Android main-thread looper through one Handler created at construction.
 * After destroy clears that handler, post, postDelayed and removeCallbacks silently do nothing
 * because each checks for null first.
 */
package com.live.threading;

import android.os.Handler;
import android.os.Looper;

import com.quavovo.clean.domain.executor.MainThread;

public class MainLiveThreadImpl implements  MainThread {
    private Handler mHandler;

    public MainLiveThreadImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(final Runnable runnable) {
        if (mHandler != null) mHandler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        if (mHandler != null) mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        if (mHandler != null) mHandler.removeCallbacks(runnable);
    }

    @Override
    public void destroy() {
        // Dropping every pending callback and message before nulling the handler keeps queued work
        // from running after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
