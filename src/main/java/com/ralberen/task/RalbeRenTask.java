/*
 * Implements Task with two executors: postRunnable work may run up to three at a time, while
 * postQueueTask work runs one task at a time in the order it was submitted.
 */
package com.ralberen.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task over a pool of three threads and a single-thread queue.
 */
public class RalbeRenTask implements Task {

    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    @Override
    public void postRunnable(Runnable runnable) {
        pool.execute(runnable);
    }

    @Override
    public void postQueueTask(Runnable runnable) {
        queue.execute(runnable);
    }
}
