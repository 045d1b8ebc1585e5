/*
 * Writes text to and measures text on the system clipboard through the text-only
 * android.text.ClipboardManager service.
 */
package com.ralberen.common.util.sys;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtil {
	/** 
	 * 复制内容到剪切板 
	 * @param context contex对象(eg:Activity)
	 * @param copyText 复制的内容
	 */  
	public static final void clipboardCopyText(Context context, CharSequence copyText) { 
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// If the service is unavailable, the copy is skipped without error.
		if (manager != null) {
			manager.setText(copyText);
		}
	}
	
	public static final int clipboardTextLength(Context context) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = null;
		if (manager != null) {
			text = manager.getText();
		}
		// Returns 0 both when the service is unavailable and when the clipboard holds no text.
		return (text != null ? text.length() : 0);
	}
}
