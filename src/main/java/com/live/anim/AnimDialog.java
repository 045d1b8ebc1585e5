/*
 * Base dialog for animation pop-ups. Subclasses look up views through a pluggable ViewLocation
 * callback, and can stop and clear frame animations on image views. On dismissal it checks whether
 * the host activity has been destroyed, then notifies a PacketObserver with a command-30 packet.
 */
package com.live.anim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ralberen.common.util.sys.ActivityUtil;
import com.evdano.anim.R;
import com.evdano.im.packet.Packet;
import com.norravo.observer.PacketObserver;

public class AnimDialog extends Dialog {
    /**
     * Optional callback that maps an integer location to a view. It stays null until
     * setViewLocation is called.
     */
    private ViewLocation mViewLocation;
    private PacketObserver packetObserver;

    public ViewLocation getViewLocation() {
        return mViewLocation;
    }

    public void setViewLocation(ViewLocation mViewLocation) {
        this.mViewLocation = mViewLocation;
    }

    /**
     * Returns null when no ViewLocation has been set, so callers in subclasses get no view rather
     * than an error.
     */
    protected View loadViewLocation(int location) {
        if (mViewLocation != null) {
            return mViewLocation.getLocationView(location);
        }
        return null;
    }

    public interface ViewLocation {
        View getLocationView(int location);
    }

    public AnimDialog(Context context) {
        this(context, R.style.anim_dialog);
    }

    public AnimDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 播放音效
     */
    public void startSound() {

    }

    public void stopSound() {

    }

    /**
     * Stops a running frame animation before releasing it, then clears the image with resource id
     * 0 so the view no longer shows that drawable. A null view is ignored.
     */
    protected void resultImageView(ImageView imageView) {
        if (imageView != null) {
            Drawable mDrawable = imageView.getDrawable();
            if (mDrawable instanceof AnimationDrawable) {
                AnimationDrawable mAnimation = (AnimationDrawable) (imageView.getDrawable());
                if (mAnimation != null) {
                    mAnimation.stop();
                }
            }
            imageView.setImageResource(0);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // When the dialog sits on an activity that is already destroyed, the method returns before
        // both the window dismissal and the packet notification.
        Context mContext = getContext();
        if (mContext instanceof Activity) {
            if (ActivityUtil.isDestroyed((Activity) mContext)) {
                return;
            } else  {
                // The isShowing check stops a dialog that was never shown, or is already closed,
                // from being dismissed again.
                if (isShowing()) {
                    super.dismiss();
                }
            }
        } else {
            if (isShowing()) {
                super.dismiss();
            }
        }
        // Runs whether or not the dialog was showing. The observer gets a command-30 packet on
        // every call that does not take the destroyed-activity return.
        if (packetObserver != null) {
            Packet packet = new Packet();
            packet.setCmd(30);
            packetObserver.sendPacket(packet);
        }
    }

    public PacketObserver getPacketObserver() {
        return packetObserver;
    }

    public void setPacketObserver(PacketObserver packetObserver) {
        this.packetObserver = packetObserver;
    }
}
