/*
 * Builds show and hide animators for a view, each driving alpha, scaleX and scaleY together over
 * the given duration; neither is started here, so callers must call start.
 */
package com.ralberen.kernel.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

class AnimationUtils {
    static ObjectAnimator popup(View view, long duration) {
        // Alpha is zeroed before the view is made visible, so it appears from transparent rather
        // than at full opacity.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("scaleX", 0, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        animator.setDuration(duration);
        // Overshoot lets the scale pass 1 briefly before settling.
        animator.setInterpolator(new OvershootInterpolator());
        return animator;
    }

    static ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter animatorListenerAdapter) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is set to GONE before the caller's adapter runs, and only its
                // onAnimationEnd is forwarded; its other callbacks are never called.
                view.setVisibility(View.GONE);
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });
        // Anticipate-overshoot first grows the view slightly before it shrinks to zero.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        return animator;

    }
}
