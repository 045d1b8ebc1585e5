/*
 * Wraps the tip bar in an Activity's layout. build looks the bar up once, along with its text and
 * progress views, and later calls show, hide or fill them. Every method checks its view for null
 * first, so without the tip bar all calls do nothing.
 */
package com.live.rts.doodle;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quavovo.live.R;

public class TipViewHelper {

	/**
	 * Call this after the activity's content view is set, or findViewById finds nothing and every
	 * later call does nothing.
	 */
	static public TipViewHelper build(Activity _activity) {
		TipViewHelper _new = new TipViewHelper();
		_new.setupActivity(_activity);
		return _new;
	}

	private View panelView;
	TextView tv_body;
	View progressBar;

	private void setupActivity(Activity _activity) {
		panelView = _activity.findViewById(R.id.tip_view_bar);
		if (panelView != null) {
			tv_body = (TextView) panelView.findViewById(R.id.tv_tips);
			progressBar = panelView.findViewById(R.id.progressBar);
		}
	}
	
	public void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setBody(String _body) {
		if (tv_body != null) {
			tv_body.setText(_body);
		}
	}

	public void setBody(int res) {
		if (tv_body != null) {
			tv_body.setText(res);
		}
	}

	public void show() {
		if (panelView != null) {
			panelView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (panelView != null) {
			panelView.setVisibility(View.GONE);
		}
	}

}
