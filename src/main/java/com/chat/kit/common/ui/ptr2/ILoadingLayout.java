/*
 * Setters that a pull-to-refresh loading view offers, so callers can change its pull, release,
 * refreshing and last-updated texts, its loading drawable and its text typeface.
 */
package com.chat.kit.common.ui.ptr2;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/**
	 * 设置最后更新时间文本
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载动画
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置拉动文本
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新文本
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置释放刷新文本
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置文本字体样式
	 */
	public void setTextTypeface(Typeface tf);
}
