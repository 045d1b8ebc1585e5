/*
 * A dialog whose content is built in onCreate from a layout and filled from stored fields. Each
 * setter records its value and calls update, which returns early until the views exist and is
 * called once more at the end of onCreate. Subclasses extend update to add their own views to the
 * llBkg panel. Clicks go to the two listeners, which receive the dialog itself, and closing it is
 * left to them. With animation enabled, showing plays a fade-and-grow, and dismiss plays the
 * reverse before the window is actually dismissed.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Dialog with a title, a message and up to two buttons; a button shows only when its listener
 * is set. The setters may be called before or after show().
 */
public class ColorDialog extends Dialog implements View.OnClickListener {

    /**
     * The nested variants extend the top-level listener types, so either kind can be passed to the
     * setters.
     */
    public interface OnPositiveListener extends com.quavovo.dialog.OnPositiveListener {
    }

    public interface OnNegativeListener extends com.quavovo.dialog.OnNegativeListener {
    }

    /**
     * This is the window's content root rather than the inflated layout, so the show and hide
     * animations move the whole content.
     */
    private View mDialogView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private View mBkgView;

    private AnimationSet mAnimIn, mAnimOut;
    /**
     * False until setAnimationEnable(true); it is read on every onStart and every dismiss.
     */
    private boolean mIsShowAnim;

    private CharSequence mTitle;
    private int mTitleVisibility = View.VISIBLE;
    /**
     * Title and content colours are colour values, not resource ids; 0 means unset and keeps the
     * layout's colour.
     */
    private int mTitleTextColor;
    private Typeface mTitleTypeface;
    private CharSequence mContentText;
    private int mContentTextColor;
    /**
     * -1 means unset, so any real gravity, NO_GRAVITY (0) included, can still be applied.
     */
    private int mMessageGravity = -1;
    /**
     * 0 keeps the layout's background; any other colour replaces it with a rounded shape.
     */
    private int mColor;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    /**
     * Drawable resource ids for the button backgrounds; 0 keeps the layout's background.
     */
    private int mPositiveRes;
    private int mNegativeRes;
    /**
     * Colour or colour-state-list resource ids, resolved in updateButton; 0 keeps the layout's
     * text colour.
     */
    private int mPositiveTextColor;
    private int mNegativeTextColor;

    /**
     * Typed as the top-level interfaces; a null listener hides its button at the next update.
     */
    private com.quavovo.dialog.OnPositiveListener mPositiveListener;
    private com.quavovo.dialog.OnNegativeListener mNegativeListener;

    public ColorDialog(Context context) {
        this(context, 0);
    }

    public ColorDialog(Context context, int theme) {
        super(context, R.style.color_dialog);
        // Both animations are built once per dialog and reused for every show and dismiss.
        mAnimIn = AnimationLoader.getInAnimation(getContext());
        mAnimOut = AnimationLoader.getOutAnimation(getContext());
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted rather than called inside the callback, so the real dismiss runs on a
                // later main-thread message, after the animation has finished its pass.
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

    /**
     * Subclasses may return another layout, but it must contain llBkg, tvTitle, tvContent,
     * btnPositive and btnNegative, because onCreate looks them up and sets click listeners on the
     * buttons.
     */
    protected int getLayoutId() {
        return R.layout.layout_color_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), getLayoutId(), null);
        setContentView(contentView);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mBkgView = contentView.findViewById(R.id.llBkg);
        mTitleTv = (TextView) contentView.findViewById(R.id.tvTitle);
        mContentTv = (TextView) contentView.findViewById(R.id.tvContent);
        mPositiveBtn = (TextView) contentView.findViewById(R.id.btnPositive);
        mNegativeBtn = (TextView) contentView.findViewById(R.id.btnNegative);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
        // Applies whatever the setters stored before show(), since their own update calls returned
        // early.
        update();
    }

    /**
     * Copies the values set so far to the views; nothing happens before onCreate.
     */
    protected void update() {
        // mContentTv stands for all the views, because onCreate assigns them together before it
        // calls update.
        if (mContentTv == null) {
            return;
        }
        mTitleTv.setText(mTitle);
        mTitleTv.setVisibility(mTitleVisibility);
        if (mTitleTextColor != 0) {
            mTitleTv.setTextColor(mTitleTextColor);
        }
        if (mTitleTypeface != null) {
            mTitleTv.setTypeface(mTitleTypeface);
        }
        mContentTv.setText(mContentText);
        if (mContentTextColor != 0) {
            mContentTv.setTextColor(mContentTextColor);
        }
        if (mMessageGravity != -1) {
            mContentTv.setGravity(mMessageGravity);
        }
        if (mColor != 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(mColor);
            // Corners are 12 dp converted to pixels: at density 3 that is 36 px.
            drawable.setCornerRadius(12 * getContext().getResources().getDisplayMetrics().density);
            mBkgView.setBackground(drawable);
        }
        // Text, background and colour are applied whether the button ends up shown or hidden.
        updateButton(mPositiveBtn, mPositiveListener != null, mPositiveText, mPositiveRes, mPositiveTextColor);
        updateButton(mNegativeBtn, mNegativeListener != null, mNegativeText, mNegativeRes, mNegativeTextColor);
    }

    private void updateButton(TextView button, boolean shown, CharSequence text, int res, int textColor) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setText(text);
        if (res != 0) {
            button.setBackgroundResource(res);
        }
        if (textColor != 0) {
            // Resolved as a colour state list so that pressed and other states can differ; a plain
            // colour resource also works.
            button.setTextColor(ContextCompat.getColorStateList(getContext(), textColor));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each show plays the grow animation again.
        if (mIsShowAnim) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    @Override
    public void dismiss() {
        // With animation on, the real dismiss waits for the hide animation; before onCreate,
        // mDialogView is null and the dialog closes at once.
        if (mIsShowAnim && mDialogView != null) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            callDismiss();
        }
    }

    private void callDismiss() {
        // Calls Dialog.dismiss directly, so the override above is not entered again.
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == mPositiveBtn) {
            if (mPositiveListener != null) {
                // The dialog is passed to the listener and stays open unless the listener
                // dismisses it.
                mPositiveListener.onClick(this);
            }
        } else if (v == mNegativeBtn) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this);
            }
        }
    }

    /**
     * Takes effect at the next onStart or dismiss.
     */
    public ColorDialog setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        update();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and stores the text through setTitle(CharSequence).
        setTitle(getContext().getText(titleId));
    }

    public ColorDialog setTitleVisibility(int visibility) {
        mTitleVisibility = visibility;
        update();
        return this;
    }

    public ColorDialog setTitleTextColor(int color) {
        mTitleTextColor = color;
        update();
        return this;
    }

    public ColorDialog setTitleTypeface(Typeface typeface) {
        mTitleTypeface = typeface;
        update();
        return this;
    }

    public ColorDialog setContentText(CharSequence text) {
        mContentText = text;
        update();
        return this;
    }

    public ColorDialog setContentText(int textId) {
        return setContentText(getContext().getText(textId));
    }

    /**
     * Null until onCreate; subclasses test it to learn whether the views exist yet.
     */
    public TextView getContentTextView() {
        return mContentTv;
    }

    public ColorDialog setContentTextColor(int color) {
        mContentTextColor = color;
        update();
        return this;
    }

    public ColorDialog setMessageGravity(int gravity) {
        mMessageGravity = gravity;
        update();
        return this;
    }

    /**
     * Background colour of the dialog panel.
     */
    public ColorDialog setColor(int color) {
        mColor = color;
        update();
        return this;
    }

    public ColorDialog setPositiveRes(int drawableRes) {
        mPositiveRes = drawableRes;
        update();
        return this;
    }

    public ColorDialog setNegativeRes(int drawableRes) {
        mNegativeRes = drawableRes;
        update();
        return this;
    }

    /**
     * colorRes is a colour or colour-state-list resource.
     */
    public ColorDialog setPositiveTextColor(int colorRes) {
        mPositiveTextColor = colorRes;
        update();
        return this;
    }

    public ColorDialog setNegativeTextColor(int colorRes) {
        mNegativeTextColor = colorRes;
        update();
        return this;
    }

    public ColorDialog setPositiveListener(int textId, com.quavovo.dialog.OnPositiveListener listener) {
        return setPositiveListener(getContext().getText(textId), listener);
    }

    public ColorDialog setPositiveListener(CharSequence text, com.quavovo.dialog.OnPositiveListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        update();
        return this;
    }

    public ColorDialog setNegativeListener(int textId, com.quavovo.dialog.OnNegativeListener listener) {
        return setNegativeListener(getContext().getText(textId), listener);
    }

    public ColorDialog setNegativeListener(CharSequence text, com.quavovo.dialog.OnNegativeListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        update();
        return this;
    }
}
