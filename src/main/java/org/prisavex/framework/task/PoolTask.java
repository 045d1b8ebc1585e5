/*
 * Contract for background runs, main-thread posts with delay and removal, a clearable serial
 * queue, and disposal.
 */
package org.prisavex.framework.task;

import org.prisavex.framework.disposable.Disposable;

public interface PoolTask extends Disposable {
    void post(Runnable runnable);

    void ui(Runnable runnable);

    void uiTime(long delayMillis,Runnable runnable);

    void uiRemove(Runnable runnable);

    void queueTask(Runnable runnable);
    void clearQueueTask();
}
