/*
 * Shows text in a toast with a custom inflated layout, reusing one Toast and its text view for
 * every call.
 */
package com.ralberen.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.core.R;

public class ToastHelper {

	Toast mToast;
	TextView textView;

	/**
	 * Inflates toast_panel with no parent and keeps the tv_body view, so showText changes the text
	 * without inflating again.
	 */
	public ToastHelper(Context context) {
		mToast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_panel, null);
		textView = (TextView) view.findViewById(R.id.tv_body);
		mToast.setView(view);
	}

	/**
	 * duration goes straight to Toast.setDuration, so pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showText(String text, int duration) {
		textView.setText(text);
		mToast.setDuration(duration);
		mToast.show();
	}

}
