/*
 * Click listener that hides views with View.GONE: either the fixed set given at construction or
 * the clicked view itself.
 */
package com.ralberen.common.base.action;

import android.view.View;

import org.prisavex.framework.disposable.Disposable;

/**
 * 点击时隐藏
 * 
 */
public class GoneAction implements View.OnClickListener, Disposable {

	private View[] mViews = null;

	public GoneAction() {
		super();
	}

	public GoneAction(View... views) {
		this.mViews = views;
	}

	@Override
	public void onClick(View view) {
		// Null means no views were given, or dispose ran; in that case the clicked view itself is
		// hidden.
		if(mViews != null) {
			for(View v : mViews) {
				v.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void dispose() {
		mViews = null;
	}

}
