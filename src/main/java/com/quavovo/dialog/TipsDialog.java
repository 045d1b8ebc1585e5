/*
 * A self-hiding tip dialog with body text, an optional progress bar and a custom background.
 * Setters store their values in fields, and onCreate applies them once the layout is inflated.
 * After that, the setters also update the views directly. showTips shows the dialog and posts
 * hideTask on panelView so that it dismisses itself after hideTime milliseconds. Before the dialog
 * is created, the delay is stored and posted in onCreate.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 提示框
 */
public class TipsDialog extends Dialog {

	/**
	 * 0 means no custom background, so the layout's own background is kept.
	 */
	private int mDrawable = 0;
	private String textBody = "";
	private int progressBarVisibility = View.GONE;
	/**
	 * The hide delay in milliseconds, saved by showTips before the views exist. 0 means onCreate
	 * schedules no auto-hide.
	 */
	private int mhideTime = 0;

	View panelView;
	TextView tv_body;
	View progressBar;

	public TipsDialog(Context context) {
		this(context, 0);
	}

	public TipsDialog(Context context, int theme) {
		super(context, R.style.color_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.layout_tips_dialog, null);
		setContentView(view);

		panelView = view.findViewById(R.id.tip_view_panel);
		if (panelView != null) {
			tv_body = (TextView) panelView.findViewById(R.id.tv_tips);
			progressBar = panelView.findViewById(R.id.progressBar);
			if(mDrawable != 0){
				panelView.setBackgroundResource(mDrawable);
			}
			
			tv_body.setText(textBody);
			progressBar.setVisibility(progressBarVisibility);
		}
		
		// Example: showTips(2000) on a new dialog stores 2000, and show() runs onCreate, which
		// posts hideTask 2000 ms later.
		if(mhideTime != 0){
			panelView.removeCallbacks(hideTask);
			panelView.postDelayed(hideTask, mhideTime);
		}
	}
	
	public void showTips(int hideTime){
		if(panelView != null){
			panelView.bringToFront();
			panelView.setVisibility(View.VISIBLE);
			// Removing first stops an earlier timer from hiding the dialog sooner than the new
			// hideTime.
			panelView.removeCallbacks(hideTask);
			this.show();
			panelView.postDelayed(hideTask, hideTime);
		}else{
			mhideTime = hideTime;
			this.show();
		}
	}
	
	public void showProgressBar() {
		if(progressBar != null){
			progressBar.setVisibility(View.VISIBLE);
		}
		// Recorded even when the view exists, so onCreate applies the same state.
		progressBarVisibility = View.VISIBLE;
	}
	
	public void hideProgressBar() {
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
		progressBarVisibility = View.GONE;
	}
	
	public void setBody(String body){
		this.textBody = body;
		if(tv_body != null){
			tv_body.setText(body);
		}
	}
	public void setBody(int resId){
		// Resolved to a string now so that onCreate can apply it from textBody.
		this.textBody = getContext().getString(resId);
		if(tv_body != null){
			tv_body.setText(resId);
		}
	}
	
	public void hideTips(){
		if(this.isShowing()){
			this.dismiss();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void dismiss() {
		// A null window token means the panel is not attached to a window, so super.dismiss is
		// skipped.
		if(panelView != null && panelView.getWindowToken() != null){
			super.dismiss();
		}
		// Cancels a pending auto-hide so it cannot fire after a manual dismissal.
		if(panelView != null && hideTask != null){
			panelView.removeCallbacks(hideTask);
		}
	}
	
	/**
	 * Only read in onCreate, so it takes effect only if called before the first show. Returns this
	 * for chaining.
	 */
	public TipsDialog setBackgroundDrawable(int resid){
		mDrawable = resid;
		return this;
	}
	
	/**
	 * Posted on panelView. It calls hideTips, which dismisses only while the dialog is showing.
	 */
	Runnable hideTask = new Runnable() {
		public void run() {
			hideTips();
		}
	};
}
