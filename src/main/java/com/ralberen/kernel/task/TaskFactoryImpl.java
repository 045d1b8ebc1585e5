/*
 * A ThreadFactory that numbers its threads from 1 and wraps each task so that the thread drops to
 * Android's background priority before running it.
 */
package com.ralberen.kernel.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads "SKY-POOL-n" and runs them at background priority.
 */
public class TaskFactoryImpl implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called inside the new thread, since this form of setThreadPriority changes the
                // calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, "SKY-POOL-" + count.getAndIncrement());
        // Daemon threads never keep the JVM alive on their own.
        thread.setDaemon(true);
        return thread;
    }
}
