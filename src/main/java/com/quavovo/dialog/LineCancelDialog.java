/*
 * A ColorDialog subclass that adds only constructors, so the look and behaviour all come from
 * ColorDialog.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * A ColorDialog with its two buttons side by side under a line.
 */
public class LineCancelDialog extends ColorDialog {

    public LineCancelDialog(Context context) {
        super(context);
    }

    public LineCancelDialog(Context context, int theme) {
        super(context, theme);
    }
}
