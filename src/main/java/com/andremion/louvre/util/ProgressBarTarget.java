package com.andremion.louvre.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that keeps an optional progress view in step with the image load: visible while
 * loading, gone on failure or success.
 */
public class ProgressBarTarget extends DrawableImageViewTarget {

    View mProgressBar;

    /**
     * Creates a target that shows the given progress view while the image is loading.
     *
     * @param view        The {@link ImageView} this target will display loaded resources into.
     * @param progressBar The view shown while loading, may be null.
     */
    public ProgressBarTarget(ImageView view, View progressBar) {
        super(view);
        mProgressBar = progressBar;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // The progress view may be null, so every callback checks before touching it.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
