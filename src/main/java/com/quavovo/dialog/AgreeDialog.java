/*
 * Turns the message view's links into tappable links after every update.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;

/**
 * The consent dialog: the links in its message can be tapped.
 */
public class AgreeDialog extends ColorDialog {

    public AgreeDialog(Context context) {
        super(context);
    }

    @Override
    protected void update() {
        super.update();
        // The view is null until onCreate, because the setters call update before the dialog is
        // shown.
        if (getContentTextView() != null) {
            getContentTextView().setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
