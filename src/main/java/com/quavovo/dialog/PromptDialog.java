/*
 * setupNetWorkListener registers the dialog with the shared NetworkStatus and unregisters it on
 * dismiss. After that, each status change checks the connection and dismisses the dialog only
 * while it is showing.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.sys.NetworkUtil;

/**
 * A ColorDialog for notices; with setupNetWorkListener it closes itself once the network is
 * back.
 */
public class PromptDialog extends ColorDialog implements NetworkStatus.NStatusListener {

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The second button, given an OnPositiveListener.
     */
    public PromptDialog setNegativeListener(int textId, final com.quavovo.dialog.OnPositiveListener listener) {
        // Wraps the positive listener in a negative one, so the click is passed on with the same
        // dialog.
        setNegativeListener(textId, new com.quavovo.dialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
                listener.onClick(dialog);
            }
        });
        return this;
    }

    public void setupNetWorkListener() {
        NetworkStatus.getInstance().addNStatusListener(this);
        // A Dialog keeps a single dismiss listener, so this replaces any listener set earlier, and
        // one set later would stop the unregistering.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NetworkStatus.getInstance().removeNStatusListener(PromptDialog.this);
            }
        });
    }

    @Override
    public void onNetworkStatus() {
        // dismiss goes through the hide animation when animation is enabled.
        if (isShowing() && NetworkUtil.isNetworkConnected(getContext())) {
            dismiss();
        }
    }
}
