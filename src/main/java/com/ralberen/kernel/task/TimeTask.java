/*
 * Holds a Runnable class weakly and, when run, builds a fresh instance through its no-argument
 * constructor and posts it with Lite.task.post.
 */
package com.ralberen.kernel.task;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;

/**
 * 通过类来获取
 * 不占用内存
 */
public class TimeTask implements Runnable {
    private WeakReference<Class<? extends Runnable>> weakTask;

    public TimeTask(Class<? extends Runnable> task) {
        this.weakTask = new WeakReference<>(task);
    }

    @Override
    public void run() {
        if (weakTask != null) {
            Class<? extends Runnable> task = weakTask.get();
            Runnable call = null;
            if (task != null) {
                try {
                    // If the class has no accessible no-argument constructor, the exception is
                    // printed and nothing is posted.
                    call = task.newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                if (call != null) {
                    Lite.task.post(call);
                }
            }
            // Once cleared, later runs do nothing but call uiRemove again.
            weakTask.clear();
            Lite.task.uiRemove(this);
        }
        System.gc();
    }
}
