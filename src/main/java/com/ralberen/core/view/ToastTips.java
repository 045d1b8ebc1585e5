/*
 * Shows a temporary tip in a bar looked up by id in the activity, either animating it in with a
 * fade-and-scale overshoot or simply making it visible. Each show cancels any pending close and
 * posts closeTask on the text view; closeTask animates the bar out or hides it, then clears the
 * text. create must run first. If the bar is absent, string tips fall back to a long system Toast
 * and resource-id tips do nothing.
 */
package com.ralberen.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.core.R;
import com.ralberen.CoreKit;

import org.prisavex.framework.disposable.Disposable;

public class ToastTips implements Disposable { // 顶部显示tips

	private static final int DEFAULT_ANIM_DURATION = 400;
	private ViewGroup mView;
	private TextView tv_tips;
	/**
	 * Delay in milliseconds before closeTask runs; used by showTips and by any type other than 1.
	 */
	private int timeout = 2000;
	private int mAnimationDuration = DEFAULT_ANIM_DURATION;
	private boolean animation = Boolean.TRUE;

	/**
	 * Returns an instance already bound to the activity's views; if the layout lacks the bar,
	 * string tips are shown as system Toasts instead.
	 */
	public static ToastTips builder(Activity activity) {
		ToastTips toastTips = new ToastTips();
		toastTips.create(activity);
		return toastTips;
	}

	@Override
	public void dispose() {
		this.mView = null;
		this.tv_tips = null;
	}

	public void create(Activity activity) {
		this.mView = (ViewGroup) activity.findViewById(R.id.tip_view_bar);
		if (mView != null) {
			tv_tips = (TextView) mView.findViewById(R.id.tv_tips);
		}
	}

	public void showTips(int str_id) {
		showTipsTimeOut(str_id, timeout);
	}

	public void showTips(String content) {
		showTipsTimeOut(content, timeout);
	}

	// type 1 keeps the tip for 3500 ms, any other value uses the default timeout
	public void showTipsTimeOut(int str_id, int type) {
		if (mView != null && tv_tips != null) {
			tv_tips.setText(str_id);
			if (animation) {
				popup(mView, mAnimationDuration).start();
			} else {
				mView.setVisibility(View.VISIBLE);
			}
			// Cancelling first makes a new tip restart the timer, so the bar stays for the full
			// delay after the latest show instead of closing early.
			tv_tips.removeCallbacks(closeTask);
			if (type == 0) {
				tv_tips.postDelayed(closeTask, timeout);
			} else if (type == 1) {
				tv_tips.postDelayed(closeTask, 3500);
			} else {
				tv_tips.postDelayed(closeTask, timeout);
			}

		}

	}

	public void showTipsTimeOut(String content, int type) {
		if (mView != null) {
			if (tv_tips != null) {
				tv_tips.setText(content);
				if (animation) {
					popup(mView, mAnimationDuration).start();
				} else {
					mView.setVisibility(View.VISIBLE);
				}

				tv_tips.removeCallbacks(closeTask);
				if (type == 0) {
					tv_tips.postDelayed(closeTask, timeout);
				} else if (type == 1) {
					tv_tips.postDelayed(closeTask, 3500);
				} else {
					tv_tips.postDelayed(closeTask, timeout);
				}
			} else {
				// The bar exists but has no text view, so the tip is toasted using the bar's
				// context.
				Toast toast = Toast.makeText(mView.getContext(), content, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(CoreKit.getContext(), content, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	public void closeTips() {
		if (tv_tips != null && mView != null) {
			mView.setVisibility(View.GONE);
			tv_tips.setText("");
			tv_tips.removeCallbacks(closeTask); // 清除任务
		}

	}

	/**
	 * Unlike closeTips, this leaves any pending closeTask in place, so that task still runs later
	 * on the already hidden bar.
	 */
	public void clearTips() {
		if (tv_tips != null && mView != null) {
			mView.setVisibility(View.GONE);
			tv_tips.setText("");
		}
	}

	/**
	 * Posted on tv_tips, so it runs on that view's thread; it rechecks both references because
	 * dispose may have cleared them before it runs.
	 */
	final Runnable closeTask = new Runnable() {
		@Override
		public void run() {
			if (tv_tips != null && mView != null) {
				if (animation) {
					// This listener only calls super, so all cleanup comes from the end listener
					// that popout adds itself.
					popout(mView, mAnimationDuration, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
						}
					}).start();
				} else {
					mView.setVisibility(View.GONE);
					tv_tips.setText("");
				}

			}
		}
	};

	static ObjectAnimator popup(View view, long duration) {
		view.setAlpha(0);
		view.setVisibility(View.VISIBLE);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
		anim.setDuration(duration);
		anim.setInterpolator(new OvershootInterpolator());

		return anim;
	}

	ObjectAnimator popout(View view, long duration, final AnimatorListenerAdapter listenerAdapter) {
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
		anim.setDuration(duration);
		// Hiding and clearing wait for the animation to end so the shrink stays visible; the
		// caller's listener runs after them.
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setVisibility(View.GONE);
				if (tv_tips != null) {
					tv_tips.setText("");
				}

				if (listenerAdapter != null) {
					listenerAdapter.onAnimationEnd(animation);
				}
			}
		});

		// This interpolator pulls back before shrinking, so the scale briefly rises above 1 on its
		// way to 0.
		anim.setInterpolator(new AnticipateOvershootInterpolator());
		return anim;
	}

	public boolean isAnimation() {
		return animation;
	}

	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

}
