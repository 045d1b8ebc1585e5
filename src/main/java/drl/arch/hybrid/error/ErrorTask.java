/*
 * Runnable that, when run, makes the held activity switch its load to the online URL.
 */
package drl.arch.hybrid.error;

import drl.arch.hybrid.ui.HybridWebActivity;

public class ErrorTask implements Runnable {

    private HybridWebActivity activity;

    public ErrorTask(HybridWebActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.changeLoadUrlOnline();
    }
}
