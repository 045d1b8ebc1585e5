/*
 * A contract implemented by RalbeRenTask, in which each caller chooses per task between unordered
 * and ordered execution.
 */
package com.ralberen.task;

/**
 * Background work of the older screens: a shared pool, and one queue that runs its tasks in order.
 */
public interface Task {

    void postRunnable(Runnable runnable);

    void postQueueTask(Runnable runnable);
}
