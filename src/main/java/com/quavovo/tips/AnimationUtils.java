/*
 * Builds scale-and-fade property animators for showing and hiding a view. popup makes the view
 * transparent and visible, then grows it from zero to full size with an overshoot. popout shrinks
 * and fades the view to nothing, then hides it when the animation ends. Neither method starts its
 * animator, so the caller must call start.
 */
package com.quavovo.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

class AnimationUtils {

    static ObjectAnimator popup(final View view, long duration) {
        // initial state
        view.setAlpha(0);
        // Alpha is set to zero before the view becomes visible, so it does not flash at full
        // opacity before the unstarted animator runs.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator popup = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("scaleX", 0, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        popup.setDuration(duration);
        popup.setInterpolator(new OvershootInterpolator());
        return popup;
    }

    static ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter animatorListenerAdapter) {
        ObjectAnimator popout = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        popout.setDuration(duration);
        popout.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE, once the view is at zero scale, removes it from layout and touch handling;
                // only after that is the caller's listener told the animation ended.
                view.setVisibility(View.GONE);
                // The caller may pass null when it needs no end callback.
                if(animatorListenerAdapter!=null){
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });
        popout.setInterpolator(new AnticipateOvershootInterpolator());
        return popout;
    }

}
