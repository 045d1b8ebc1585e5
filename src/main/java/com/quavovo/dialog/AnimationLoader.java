/*
 * Builds the dialogs' show and hide animations: both fade and scale about the view's centre, and
 * the hide one runs shorter.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The pop in and pop out animations of the dialogs.
 */
public class AnimationLoader {

    public static AnimationSet getInAnimation(Context context) {
        // true makes the set share one interpolator between its fade and its scale.
        AnimationSet in = new AnimationSet(true);
        in.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        // Grows from 60% to full size over 200 ms; the hide animation shrinks from full size to
        // 60% over 150 ms.
        in.addAnimation(new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        in.setDuration(200);
        return in;
    }

    public static AnimationSet getOutAnimation(Context context) {
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        out.addAnimation(new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        out.setDuration(150);
        return out;
    }
}
