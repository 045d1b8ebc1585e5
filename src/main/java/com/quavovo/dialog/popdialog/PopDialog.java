/*
 * Shows a subclass-supplied view as a centred card over a dimmed popup window the size of the
 * screen. The first show() builds the window lazily: it asks createView for the content, wraps it
 * in a FrameLayout backdrop and caches the PopupWindow in mPOP. Later calls reuse that cached
 * window and only show it again. Tapping the backdrop dismisses the window. isShow and dismiss
 * both check mPOP, so they can be called before the first show.
 */
package com.quavovo.dialog.popdialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quavovo.dialog.AnimationLoader;
import com.quavovo.dialog.util.DisplayUtil;

public abstract class PopDialog {
    private Activity activity;
    private PopupWindow mPOP;
    /**
     * Created once from the activity and passed to createView on the first show.
     */
    LayoutInflater inflater;
    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;

    public PopDialog(Activity _aty) {
        activity = _aty;
        inflater = LayoutInflater.from(activity);
        mAnimIn = AnimationLoader.getInAnimation(activity);
        mAnimOut = AnimationLoader.getOutAnimation(activity);
    }

    public abstract View createView(LayoutInflater inflater);

    public boolean isShow() {
        // Reports false until the first show() has created the window.
        return mPOP != null ? mPOP.isShowing() : false;
    }

    public void show() {

        if (mPOP != null) {
            // Because the cached window is reused, createView runs only once per instance, and any
            // later change to the content must be made on that same view.
            mPOP.showAsDropDown(activity.getWindow().getDecorView());
        } else {

            Resources _res = activity.getResources();
            DisplayMetrics _dm = _res.getDisplayMetrics();
            // For example, a 1920-pixel-tall display gives a card 1152 pixels high.
            float _newHeight = _dm.heightPixels * 0.6f;

            View _view = createView(inflater);

            // 增加 total layout
            FrameLayout _layout = new FrameLayout(activity);

            FrameLayout.LayoutParams _viewParams = new FrameLayout.LayoutParams(DisplayUtil.dp2px(activity, 300), (int) _newHeight, Gravity.CENTER);

            _layout.addView(_view, _viewParams);
            // A black backdrop with alpha 0x6C (108 of 255, about 42% opaque) dims the screen
            // behind the card.
            _layout.setBackgroundColor(Color.parseColor("#6C000000"));
            _layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPOP != null) {
                        mPOP.dismiss();
                    }
                }
            });

            // The window takes the full display width and height so the backdrop covers the whole
            // screen.
            mPOP = new PopupWindow(_layout, _dm.widthPixels, _dm.heightPixels);
            mPOP.setAnimationStyle(android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
            mPOP.showAsDropDown(activity.getWindow().getDecorView());

        }
    }

    public void dismiss() {
        if(mPOP!=null)
            mPOP.dismiss();
    }
}
