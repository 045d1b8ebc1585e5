/*
 * Holds the executor and main-thread handles and two flags that describe one run: execute marks it
 * running before handing it to the executor, cancel clears running and sets cancelled, and
 * onFinished clears both.
 */
package com.quavovo.clean.domain.interactors.base;

import com.quavovo.clean.domain.executor.Executor;
import com.quavovo.clean.domain.executor.MainThread;

/**
 * Base of the interactors: execute() hands it to the thread executor, which calls run(); results
 * go back through the main thread.
 */
public abstract class AbstractInteractor implements Interactor {

    protected Executor mThreadExecutor;
    protected MainThread mMainThread;

    /**
     * Volatile because these flags may be written on one thread and read on another, such as the
     * caller's thread and the executor's.
     */
    protected volatile boolean mIsCanceled;
    protected volatile boolean mIsRunning;

    public AbstractInteractor(Executor threadExecutor, MainThread mainThread) {
        mThreadExecutor = threadExecutor;
        mMainThread = mainThread;
    }

    public abstract void run();

    public void cancel() {
        mIsCanceled = true;
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void onFinished() {
        mIsRunning = false;
        mIsCanceled = false;
    }

    @Override
    public void execute() {
        this.mIsRunning = true;
        mThreadExecutor.execute(this);
    }
}
