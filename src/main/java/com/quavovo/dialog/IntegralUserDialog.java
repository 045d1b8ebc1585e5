/*
 * A ColorDialog subclass with only a constructor, adding no behaviour of its own.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * ColorDialog with the outcome of the credit exchange form.
 */
public class IntegralUserDialog extends ColorDialog {

    public IntegralUserDialog(Context context) {
        super(context);
    }
}
