/*
 * Tracks at most one non-cancelable ProgressDialog per activity, in a static map weakly keyed by
 * the activity. show registers and displays the dialog; cancel removes and dismisses it.
 */
package com.cytetor.quavovo.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * One waiting dialog per activity while the update check runs.
 */
public class CProgressDialogUtils {

    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showProgressDialog(Activity activity) {
        // A second show for the same activity is ignored until cancel removes the entry; a
        // finishing activity never gets a dialog.
        if (activity.isFinishing() || dialogs.containsKey(activity)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialogs.put(activity, dialog);
        dialog.show();
    }

    public static void cancelProgressDialog(Activity activity) {
        // The entry is removed even when the dialog is no longer showing, so the next show builds
        // a fresh one.
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
