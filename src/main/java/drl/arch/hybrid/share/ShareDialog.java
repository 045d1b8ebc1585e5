/*
 * Dialog that shows one image loaded from imageUrl, with a close control. A click on the image
 * goes to the OnPositiveListener, and the close control dismisses the dialog and then calls the
 * listener given to setCloseListener. When animation is enabled, onStart plays the in-animation on
 * the content view and dismiss plays the out-animation, deferring the real dismissal until that
 * animation ends. show checks the owning Activity before showing.
 */
package drl.arch.hybrid.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.ralberen.kernel.compat.GlideCompat;
import com.quavovo.dialog.AnimationLoader;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.R;

/**
 * 图片分享dialog
 */


public class ShareDialog extends Dialog implements View.OnClickListener {

	View mDialogView;
	ImageView simpleDraweeView;
	private String imageUrl = "http://img2.cache.netease.com/photo/0001/2017-04-28/CJ45TBS419BR0001.jpg";
	DialogInterface.OnDismissListener onDismissListener;
	//关闭按钮
	View tv_close;

	private AnimationSet mAnimIn;
	private AnimationSet mAnimOut;
	private boolean mIsShowAnim;
	private OnPositiveListener onPositiveListener;

	/**
	 * onCreate reads imageUrl only once, on the first show, so a url set afterwards does not
	 * reload the image; an empty url skips loading.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ShareDialog(Context context) {
		this(context, R.style.color_dialog);
	}

	public ShareDialog(Context context, int themeResId) {
		super(context, themeResId);
		// Animations and their listener are set up here, before any show or dismiss can use them.
		init();
	}

	private void init() {
		mAnimIn = AnimationLoader.getInAnimation(getContext());
		mAnimOut = AnimationLoader.getOutAnimation(getContext());
		initAnimListener();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(getContext(), drl.arch.hybrid.R.layout.layout_dialog_share, null);
		setContentView(contentView);
		// The android.R.id.content container, used as the target of both animations.
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		simpleDraweeView = (ImageView) mDialogView.findViewById(drl.arch.hybrid.R.id.sdv_image);
		tv_close = mDialogView.findViewById(drl.arch.hybrid.R.id.tv_close);
		if (!TextUtils.isEmpty(imageUrl)) {
			GlideCompat.showImage(simpleDraweeView, imageUrl, drl.arch.hybrid.R.drawable.image_placeholder);
		}
		simpleDraweeView.setOnClickListener(this);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener is called only from the close control, not registered through
				// setOnDismissListener, so other ways of dismissing do not reach it.
				dismiss();
				if (null != onDismissListener) {
					onDismissListener.onDismiss(ShareDialog.this);
				}
			}
		});
	}

	public void setCloseListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		startWithAnimation(mIsShowAnim);
	}

	/**
	 * Calls Dialog.dismiss directly, because the overridden dismiss would start the out-animation
	 * again instead of closing.
	 */
	private void callDismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		Context context = this.getContext();
		if (null != context) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				// In an Activity context super.show() runs only if the dialog is not showing yet and the activity is alive.
				if (!this.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
					super.show();
				}
			} else {
				super.show();
			}
		} else {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		// With animation on, this only starts the out-animation; the window closes later from the
		// animation listener.
		dismissWithAnimation(mIsShowAnim);
	}

	private void startWithAnimation(boolean enable) {
		if (enable) {
			mDialogView.startAnimation(mAnimIn);
		}
	}

	private void dismissWithAnimation(boolean enable) {
		if (enable) {
			mDialogView.startAnimation(mAnimOut);
		} else {
			super.dismiss();
		}
	}

	private void initAnimListener() {
		mAnimOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so that super.dismiss runs after the animation callback returns, not
				// inside it.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						callDismiss();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (onPositiveListener != null) {
			onPositiveListener.onClick(ShareDialog.this);
		}
	}

	public ShareDialog setAnimationEnable(boolean enable) {
		// Read in onStart and dismiss, so set it before show; returns this for chaining.
		mIsShowAnim = enable;
		return this;
	}

	public void setOnPositiveListener(OnPositiveListener onPositiveListener) {
		this.onPositiveListener = onPositiveListener;
	}
}
