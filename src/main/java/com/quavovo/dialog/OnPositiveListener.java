/*
 * Single-method callback that is handed the Dialog on which a click occurred.
 */
package com.quavovo.dialog;

import android.app.Dialog;

public interface OnPositiveListener {
	public void onClick(Dialog dialog);
}
