/*
 * Runs a queue of dialog wrappers in two phases. Wrappers in taskModers are drained on the
 * framework's task queue, where run calls runQueueImpl and each wrapper's runTask. endTask then
 * moves wrappers that report a UI into taskUIModers. That list is shown head first on the UI
 * thread by UITask calling runUITask, and endUITask removes and disposes the head before moving
 * on. Work only restarts while resumed: resume sets mResume, and pause clears it and removes the
 * pending UI runnable.
 */
package com.ralberen.kernel.dialog.queue;

import com.ralberen.kernel.clean.StatePresenter;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public final class DialogListManager implements StatePresenter, Disposable, Runnable {
    String TAG = "DialogList";

    /**
     * Wrappers waiting for runTask. The add methods and the drain in runQueueImpl lock on this
     * list.
     */
    private List<DialogWrapper> taskModers = new ArrayList<DialogWrapper>();
    /**
     * Wrappers with UI to show. Only index 0 is shown or receives permission results.
     */
    private List<DialogWrapper> taskUIModers = new ArrayList<DialogWrapper>();
    private boolean mResume = false;
    private UITask mUITask;
    private DialogWrapper curUITask;

    private void buildUITask() {
        if (mUITask == null) {
            mUITask = new UITask(this);
        }
    }

    /**
     * Works on a copy of the list. A waiting head returns without rescheduling, so it is retried
     * on the next startTask.
     */
    void runUITask() {
        List<DialogWrapper> dms = new ArrayList<DialogWrapper>(taskUIModers);
        if (dms.size() > 0) {
            DialogWrapper dm = dms.get(0);
            if (dm.isWait()) {
                return;
            }
            L.i(TAG, StringCompat.string("runUITask-->", dm.getClass().getSimpleName()));
            if (dm.hasShowTask()) {
                dm.showUI();
                L.i(TAG, StringCompat.string("showUI->", dm.getClass().getSimpleName()));
                curUITask = dm;
            } else {
                // A head with nothing to show is removed and disposed, then the cycle restarts.
                curUITask = null;
                endUITask(dm);
            }
            L.i(TAG, StringCompat.string("runUITask-Size->", taskUIModers.size()));
        }
    }

    /**
     * The background drain takes precedence. With 2 pending wrappers and 1 UI wrapper, the drain
     * is queued first, and its trailing startTask then schedules the UI step.
     */
    public void startTask() {
        L.i(TAG, StringCompat.string("startTask"));
        if (taskModers.size() > 0) {
            Lite.task.queueTask(this);
        } else if (taskUIModers.size() > 0) {
            buildUITask();
            Lite.task.ui(mUITask);
        }
    }

    public void addTask(DialogWrapper present) {
        synchronized (taskModers) {
            taskModers.add(present);
        }
    }

    /**
     * Puts the wrapper at index 0, so the next drain runs it before the others.
     */
    public void addFirstTask(DialogWrapper present) {
        synchronized (taskModers) {
            taskModers.add(0, present);
        }
    }

    public void log(String content) {
        L.i2(TAG, content);
    }

    /**
     * A wrapper with UI is added to the UI list once; the contains check prevents duplicates. One
     * without UI is removed from both lists and disposed. The cycle restarts only when resumed and
     * nothing is left pending.
     */
    public void endTask(DialogWrapper present) {
        L.i(TAG, StringCompat.string("endTask-->", present.getClass().getSimpleName()));
        taskModers.remove(present);
        if (present.hasShowTask()) {
            if (!taskUIModers.contains(present)) {
                taskUIModers.add(present);
            }
        } else {
            taskUIModers.remove(present);
            present.dispose();
            System.gc();
        }
        if (mResume) {
            if (taskModers.isEmpty()) {
                startTask();
            }
        }
    }

    /**
     * Accepts null, which is only removed from the list. When resumed, the next pending or UI step
     * is scheduled.
     */
    public void endUITask(DialogWrapper dialog) {
        taskUIModers.remove(dialog);
        if (dialog != null) {
            dialog.dispose();
            L.i(TAG, StringCompat.string("endUITask-->", dialog.getClass().getSimpleName()));
        }
        if (mResume) {
            startTask();
        }
    }

    public synchronized void runQueueImpl() {
        List<DialogWrapper> dms;
        synchronized (taskModers) {
            // Copying and then clearing under the lock means wrappers added during runTask go into
            // the next batch.
            dms = new ArrayList<DialogWrapper>(taskModers);
            taskModers.clear();
        }
        L.i(TAG, "runQueueImpl-Size->", dms.size());
        for (DialogWrapper dm : dms) {
            L.i(TAG, StringCompat.string("runQueueImpl-->", dm.getClass().getSimpleName()));
            // Set before runTask so the wrapper can call back into this manager.
            dm.setUiModerManager(this);
            try {
                dm.runTask();
            } catch (Exception e) {
                // A failing wrapper is logged, and the rest of the batch still runs.
                e.printStackTrace();
                L.e(TAG, e);
            }
        }
        if (mResume) {
            startTask();
        }
    }

    /**
     * Forwards the result only to the head, and only when it is not waiting.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode, " permissions=", permissions,
                " ,grantResults=", grantResults);
        List<DialogWrapper> dms = new ArrayList<DialogWrapper>(taskUIModers);
        if (dms.size() > 0) {
            DialogWrapper dm = dms.get(0);
            if (!dm.isWait()) {
                dm.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void resume() {
        mResume = true;
        L.i(TAG, "resume");
        startTask();
    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {
        // A drain that is already queued still runs, but its trailing startTask is skipped while
        // mResume is false.
        mResume = false;
        if (mUITask != null) {
            Lite.task.uiRemove(mUITask);
        }
        L.i(TAG, "pause");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // Exceptions from a wrapper's dispose are ignored so that both lists are still cleared
        // below.
        try {
            if (curUITask != null) {
                curUITask.dispose();
            }
            List<DialogWrapper> dms = new ArrayList<DialogWrapper>(taskModers);
            List<DialogWrapper> uidms = new ArrayList<DialogWrapper>(taskUIModers);
            for (DialogWrapper dm : dms) {
                dm.dispose();
            }
            for (DialogWrapper dm : uidms) {
                dm.dispose();
            }
        } catch (Exception e) {}
        taskUIModers.clear();
        taskModers.clear();
    }

    @Override
    public synchronized void run() {
        runQueueImpl();
    }
}
