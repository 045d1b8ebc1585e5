/*
 * Shows a progress spinner from construction on, and sends a title resource to the body text
 * instead.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * Waiting dialog of sign-in, check-in and registration: a spinner and the title as its text.
 */
public class LoginDialog extends TipsDialog {

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        showProgressBar();
    }

    @Override
    public void setTitle(int titleId) {
        setBody(titleId);
    }
}
