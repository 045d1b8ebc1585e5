/*
 * Makes an AlertDialog with the system ok and cancel buttons; each button closes the dialog and
 * then calls the matching method of the listener.
 */
package com.chat.kit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the ok/cancel confirmation dialogs of the chat screens.
 */
public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * The listener must not be null, because both buttons call it without a check. A null title
     * leaves the dialog untitled. When cancelable, closing it with the back key calls neither
     * method.
     */
    public static AlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, final OnDialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.doOkAction();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.doCancelAction();
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
