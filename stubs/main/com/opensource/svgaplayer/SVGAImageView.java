// Stand-in for SVGAPlayer-Android (not served by any registry): the view that plays an animation. The plain stand-in
// plays for a fixed time and then reports the end.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private boolean animating;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem != null ? new SVGADrawable(videoItem) : null);
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        handler.removeCallbacks(end);
        animating = true;
        // Unlike SVGAPlayer, this stub never calls onStep or onRepeat; it only reports onFinished
        // after a fixed delay.
        handler.postDelayed(end, SVGAVideoEntity.DURATION);
    }

    public void stopAnimation() {
        handler.removeCallbacks(end);
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
