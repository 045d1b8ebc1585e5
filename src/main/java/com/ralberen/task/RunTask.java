/*
 * A Runnable base that keeps only a weak reference to its target, so a task waiting in a queue
 * does not keep that target alive.
 */
package com.ralberen.task;

import java.lang.ref.WeakReference;

/**
 * A task that holds its screen weakly; call() is null once the screen is gone.
 */
public abstract class RunTask<T> implements Runnable {

    private final WeakReference<T> target;

    public RunTask(T target) {
        this.target = new WeakReference<>(target);
    }

    protected T call() {
        return target.get();
    }
}
