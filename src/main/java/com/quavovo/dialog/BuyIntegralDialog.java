package com.quavovo.dialog;

import android.content.Context;

/**
 * ColorDialog with the outcome of an order or credit action.
 */
public class BuyIntegralDialog extends ColorDialog {

    public BuyIntegralDialog(Context context) {
        super(context);
    }
}
