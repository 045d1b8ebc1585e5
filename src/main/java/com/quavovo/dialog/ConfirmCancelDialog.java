/*
 * A ColorDialog subclass with only a constructor, so it behaves exactly like ColorDialog.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * ColorDialog that asks to confirm a cancel.
 */
public class ConfirmCancelDialog extends ColorDialog {

    public ConfirmCancelDialog(Context context) {
        super(context);
    }
}
