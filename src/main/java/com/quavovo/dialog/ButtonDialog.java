/*
 * A ColorDialog subclass that adds only constructors, so it looks and behaves exactly like
 * ColorDialog.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * Two-choice ColorDialog of the lesson cancel steps.
 */
public class ButtonDialog extends ColorDialog {

    public ButtonDialog(Context context) {
        super(context);
    }

    public ButtonDialog(Context context, int theme) {
        super(context, theme);
    }
}
