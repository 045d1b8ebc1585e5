/*
 * Combines a thread pool for background work, a main-looper Handler for UI work and one QueueTask
 * thread for serial work. The constructor creates both workers. The flags record which ones exist,
 * so post and queueTask rebuild them lazily after dispose. The pool and queue methods synchronize
 * on this instance.
 */
package org.prisavex.framework.task;

import android.os.Handler;
import android.os.Looper;

import com.ralberen.kernel.task.TaskFactoryImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SkyPoolTask implements PoolTask  {
    /**
     * Because the work queue is unbounded, the executor stays at these three core threads; extra
     * threads start only when the queue is full.
     */
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 90;

    private boolean queueInit = false;
    private boolean threadsInit = false;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    QueueTask queueTask;
    ExecutorService fixedThreadPool = null;

    public SkyPoolTask() {
        buildThreads();
        buildQueueTask();
    }

    private synchronized void buildThreads() {
        fixedThreadPool =
                new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new TaskFactoryImpl());
        threadsInit = true;
    }

    private synchronized void buildQueueTask() {
        queueTask = new QueueTask();
        queueInit = true;
        queueTask.start();
    }

    /**
     * After dispose, the first post recreates the pool.
     */
    @Override
    public synchronized void post(Runnable task) {
        if (!threadsInit) {
            buildThreads();
        }
        if (fixedThreadPool != null) {
            Thread t = new Thread(task);
            t.setPriority(Thread.MIN_PRIORITY);
            fixedThreadPool.execute(t);
        }
    }

    @Override
    public void ui(Runnable task) {
        uiHandler.post(task);
    }

    /**
     * The delay is in milliseconds.
     */
    @Override
    public void uiTime(long time, Runnable task) {
        uiHandler.postDelayed(task, time);
    }

    /**
     * Removes pending posts of this exact Runnable; null is ignored.
     */
    @Override
    public void uiRemove(Runnable task) {
        if (task != null && uiHandler != null) {
            uiHandler.removeCallbacks(task);
        }
    }

    @Override
    public synchronized void queueTask(Runnable task) {
        if (!queueInit) {
            buildQueueTask();
        }
        if (queueTask != null) {
            queueTask.postTask(task);
        }
    }

    @Override
    public synchronized void clearQueueTask() {
        if (queueTask != null) {
            queueTask.clear();
        }
    }

    /**
     * quit alone leaves the thread blocked in take, so interrupt wakes it to see the cleared flag
     * and exit. Resetting the field and flag lets queueTask start a fresh thread.
     */
    public synchronized void quitQueueTask() {
        if (queueTask != null) {
            queueTask.quit();
            queueTask.interrupt();
            queueTask = null;
            queueInit = false;
        }
    }

    @Override
    public synchronized void dispose() {
        if (queueInit) {
            quitQueueTask();
        }

        // shutdown lets tasks already submitted finish but rejects new ones.
        if (threadsInit) {
            fixedThreadPool.shutdown();
            fixedThreadPool = null;
            threadsInit = false;
        }
    }
}
