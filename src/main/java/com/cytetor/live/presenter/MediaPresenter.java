/*
 * Base presenter that borrows a host activity and a shared State, forwarding activity calls such
 * as getIntent, setContentView and findViewById to that activity. init stores both and registers
 * the presenter with the NetworkStatus singleton, and destroy undoes that registration and drops
 * both references. So init must run before any method that forwards to the activity. Network
 * changes arrive through onNetworkStatus and are handed on to Panel.
 */
package com.cytetor.live.presenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.cytetor.live.module.Session;
import com.cytetor.live.module.State;
import com.cytetor.live.module.Views;
import com.cytetor.live.panel.Panel;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.clean.UserPresenter;

import org.prisavex.framework.Lite;

public abstract class MediaPresenter implements UserPresenter, Session, Views, NetworkStatus.NStatusListener {

    private BaseFragmentActivity activity;

    private State state;

    /**
     * Every activity-forwarding method below dereferences the field set here, so calling them
     * before init throws a NullPointerException.
     */
    public final void init(BaseFragmentActivity activity, State state) {
        this.activity = activity;
        this.state = state;
        NetworkStatus.getInstance().addNStatusListener(this);
    }

    @Override
    public void destroy() throws DestroyException {
        // Unregistering comes first so that no network callback arrives once the fields below are
        // cleared; after destroy, getState and getActivity return null.
        NetworkStatus.getInstance().removeNStatusListener(this);
        this.activity = null;
        this.state = null;
    }

    public abstract void onActivityFinish();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public State getState() {
        return state;
    }

    public final Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public final BaseFragmentActivity getActivity() {
        return activity;
    }

    public void setContentView(int layoutResId) {
        activity.setContentView(layoutResId);
    }

    public <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    @Override
    public void showToast(int resId, int duration) {
        // The destroyed check runs at call time, so a toast requested after the activity is
        // finishing is silently dropped.
        if (!ActivityUtil.isDestroyed(activity)) {
            activity.showToast(resId, duration);
        }
    }

    @Override
    public void onNetworkStatus() {
        if (!ActivityUtil.isDestroyed(activity)) {
            // The check above happens before the Runnable is posted, not inside it, so
            // Panel.callNetworkStatus still runs if the activity dies in between.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    Panel.callNetworkStatus();
                }
            });
        }
    }

    /**
     * Defaults to false; subclasses that are not final may return true.
     */
    public boolean isVideo(){
        return false;
    }

}
