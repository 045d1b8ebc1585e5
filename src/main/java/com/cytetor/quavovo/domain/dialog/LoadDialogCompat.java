/*
 * Keeps one reusable loading dialog per instance. install sets the context. newBuilder replaces
 * any earlier dialog with a non-cancelable one that shows a progress bar and the last body text.
 * show and dismiss act on the current dialog.
 */
package com.cytetor.quavovo.domain.dialog;

import android.content.Context;

import com.quavovo.dialog.TipsDialog;

/**
 * Loading dialog of the older screens: a TipsDialog with its spinner and a text.
 */
public class LoadDialogCompat {

    private Context context;
    private TipsDialog dialog;
    private String body = "";

    /**
     * Must be called before newBuilder, which builds the dialog with this context.
     */
    public void install(Context context) {
        this.context = context;
    }

    public LoadDialogCompat newBuilder() {
        // The old dialog is closed before its reference is replaced, so it cannot stay on screen
        // out of reach.
        dismiss();
        dialog = new TipsDialog(context);
        dialog.setCancelable(false);
        dialog.showProgressBar();
        dialog.setBody(body);
        return this;
    }

    public void setBody(String body) {
        // The body is remembered so that dialogs built later by newBuilder start with it.
        this.body = body;
        if (dialog != null) {
            dialog.setBody(body);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
