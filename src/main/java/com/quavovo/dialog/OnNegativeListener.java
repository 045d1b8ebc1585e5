/*
 * Single-method callback that is handed the Dialog on which a click occurred.
 */
package com.quavovo.dialog;

import android.app.Dialog;

public interface OnNegativeListener {
	public void onClick(Dialog dialog);
}
