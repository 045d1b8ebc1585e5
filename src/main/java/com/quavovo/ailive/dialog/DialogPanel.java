/*
 * Base for panels that live in a container ViewGroup already in the activity layout. Subclasses
 * inflate their content in onCreate and hand it to setContentView, which replaces the container's
 * children. show and dismiss toggle the container's visibility, with optional animations from
 * getInAnimation and getOutAnimation, where 0 means none. Dismiss empties the container and drops
 * the reference to it, so a dismissed instance no longer changes that view.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.R;

import org.prisavex.framework.util.StringCompat;

public abstract class DialogPanel {

    private ViewGroup panel;
    private boolean showing = false;

    private String TAG = "DialogPanel";


    /**
     * The container comes from the parent's layout by id; the panel keeps no view of its own.
     */
    public DialogPanel(Activity parent, int panelId) {
        panel = parent.findViewById(panelId);
    }

    private String cid;

    {
        // Hash code plus creation time, giving each instance an id for its log lines.
        cid = StringCompat.string(hashCode(), "_", System.currentTimeMillis());
    }

    protected String getCreateId() {
        return cid;
    }

    public abstract void onCreate();

    protected void setContentView(View view) {
        L.i(TAG, new String[]{"setContentView->ID=", cid});
        panel.removeAllViews();
        panel.addView(view);
    }

    protected int getInAnimation() {
        return R.anim.push_bottom_in;
    }

    protected int getOutAnimation() {
        return R.anim.push_bottom_out;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // A resource id of 0 means show without animation.
        int rs = getInAnimation();
        if (rs != 0) {
            Animation animation = AnimationUtils.loadAnimation(CoreKit.getContext(), rs);
            if (panel != null) {
                panel.startAnimation(animation);
                panel.setVisibility(View.VISIBLE);
            }
        } else {
            if (panel.getVisibility() != View.VISIBLE)
                panel.setVisibility(View.VISIBLE);
        }
        // Set even when the container is null, so isShowing reflects calls rather than what is
        // visible.
        showing = true;
    }

    public void dismiss() {
        // Cleared at once, although with an out animation the view stays visible until the
        // animation ends.
        showing = false;
        int rs = getOutAnimation();
        if (rs != 0) {
            Animation animation = AnimationUtils.loadAnimation(CoreKit.getContext(), rs);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding and clearing wait for the animation to end; doing them earlier would
                    // cut the out animation short.
                    if (panel != null) {
                        panel.setVisibility(View.GONE);
                        panel.removeAllViews();
                        panel = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (panel != null)
                panel.startAnimation(animation);
        } else {
            if (panel != null) {
                panel.setVisibility(View.GONE);
                panel.removeAllViews();
                panel = null;
            }
        }
    }
}
