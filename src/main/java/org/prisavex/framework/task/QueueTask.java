/*
 * Single worker thread that runs posted Runnables one at a time, in FIFO order, from an unbounded
 * blocking queue until quit clears the running flag.
 */
package org.prisavex.framework.task;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import org.prisavex.framework.util.StringCompat;

final class QueueTask extends Thread {
    /**
     * Shared by all instances; it is incremented on each construction, so the second instance's
     * name ends in 2.
     */
    private static int mThreadInitNumber;
    private String TAG = "QueueTask";
    private volatile boolean running = false;

    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    public QueueTask() {
        QueueTask.mThreadInitNumber++;
        this.setName(StringCompat.string("SKY-QUEUE-", String.valueOf(QueueTask.mThreadInitNumber)));
    }

    public boolean isRunning() {
        return this.running;
    }

    public void quit() {
        this.running = false;
    }

    public void postTask(Runnable task) {
        queue.add(task);
    }

    public void clear() {
        queue.clear();
    }

    @Override
    public synchronized void run() {
        this.running = true;


        while (this.running) {
            Log.i(this.TAG, "run.....");
            // take blocks until a task arrives, so quit alone only takes effect after another
            // task. An interrupt makes take throw; the catch absorbs that, and then the flag is
            // rechecked.
            try {
                Runnable r = queue.take();
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        }
        Log.i(this.TAG, "run.....exit");
    }
}
