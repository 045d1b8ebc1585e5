package com.quavovo.dialog;

import android.content.Context;

/**
 * A ColorDialog whose single button closes it.
 */
public class CancelDialog extends ColorDialog {

    public CancelDialog(Context context) {
        super(context);
    }
}
