/*
 * Base class for the live screen's panels, each holding the shared Data, the Module and the root
 * view it searches for its own views. Each constructed panel adds itself to the static
 * CREATE_LIST, and the static call methods pass one lifecycle event to every panel still listed,
 * iterating over a copy of the list. callDestroy runs each panel's onDestroy, which removes it
 * from the list, and then its onTopDestroy, which drops data, module and root view; getData throws
 * from then on. Lifecycle hooks without a body are left for subclasses to override.
 */
package com.cytetor.live.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cytetor.live.module.Data;
import com.cytetor.live.module.Module;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;

public abstract class Panel {

    /**
     * A static list, filled by the constructor and emptied only by onDestroy, so it spans all
     * screens that create panels.
     */
    private static List<Panel> CREATE_LIST = new ArrayList<>();

    private Data data;
    private View rootView;
    private Module module;

    private boolean destroy = false;

    public Panel(Data data, Module module, View rootView) {
        this.data = data;
        this.module = module;
        this.rootView = rootView;
        // Registration happens here, before the subclass constructor body runs, so the static call
        // methods can reach a panel whose own fields are not yet set.
        CREATE_LIST.add(this);
        L.i("Panel", new String[]{"create ", this.getClass().getSimpleName()});
    }

    public Activity getActivity() {
        if (module != null) {
            return module.activity;
        }
        return null;
    }

    protected Intent getIntent() {
        if (getModule() != null && getModule().activity != null) {
            return getModule().activity.getIntent();
        }
        return null;
    }

    /**
     * Runs the task on Lite.task when that exists and otherwise on a new thread, so callers cannot
     * count on a particular thread.
     */
    public void post(Runnable runnable) {
        if (Lite.task != null) {
            Lite.task.post(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    public void showToast(String msg, int duration) {
        if (module != null && module.activity != null) {
            // Maps 1 to 3000 and 0 to 2000 before forwarding; any other value, such as 1500,
            // passes through unchanged as the duration.
            if (duration == 1) {
                duration = 3000;
            } else if (duration == 0) {
                duration = 2000;
            }
            module.activity.showToast(msg, duration);
        }
    }

    /**
     * Same duration mapping as the text overload, for a string resource id.
     */
    public void showToast(int resId, int duration) {
        if (module != null && module.activity != null) {
            if (duration == 1) {
                duration = 3000;
            } else if (duration == 0) {
                duration = 2000;
            }
            module.activity.showToast(resId, duration);
        }
    }

    public void uiTask(Runnable runnable) {
        Lite.task.ui(runnable);
    }

    public View getRootView() {
        return rootView;
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public final Module getModule() {
        return module;
    }

    /**
     * Throws rather than returning null, so a caller running after onTopDestroy fails with the
     * message data NULL.
     */
    public final Data getData() throws NullPointerException {
        if (data == null) {
            throw new NullPointerException("data NULL ");
        }
        return data;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onNetworkStatus() {
    }

    public void leaveChannel() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Overrides call super, so the panel leaves CREATE_LIST and isDestroy turns true.
     */
    public void onDestroy() throws DestroyException {
        destroy = true;
        CREATE_LIST.remove(this);
    }

    /**
     * callDestroy runs this only after onDestroy, so subclass onDestroy code can still use
     * getData, getModule and the root view.
     */
    protected void onTopDestroy() {
        module = null;
        rootView = null;
        data = null;
    }

    public static final void callOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each static call method iterates a copy, so handlers that add or remove panels do not
        // disturb the loop.
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                panel.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static final void callNetworkStatus() {
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                panel.onNetworkStatus();
            }
        }
    }

    public static final void callDestroy() {
        // The copy matters most here: onDestroy removes each panel from CREATE_LIST during the
        // loop, which would throw ConcurrentModificationException on the live list.
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                try {
                    // Only DestroyException is caught, printed and followed by onTopDestroy; any
                    // other exception ends the loop for the remaining panels.
                    panel.onDestroy();
                } catch (DestroyException e) {
                    e.printStackTrace();
                }
                panel.onTopDestroy();
            }
        }
    }

    public static final void acceptViews() {
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                panel.acceptView();
            }
        }
    }

    public static final void acceptLives() {
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                panel.acceptLive();
            }
        }
    }

    public static final void createViews() {
        List<Panel> panelList = new ArrayList<>(CREATE_LIST);
        for (Panel panel : panelList) {
            if (panel != null) {
                try {
                    // A failing createView is logged and skipped, so later panels still build
                    // their views.
                    panel.createView();
                } catch (Exception e) {
                    L.e("Panel", e);
                }
            }
        }
    }

    public abstract void createView();

    public abstract void acceptLive();

    public abstract void acceptView();
}
