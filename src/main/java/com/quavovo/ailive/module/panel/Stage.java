/*
 * Base class for a screen section of the AI live module. It holds the AiData, the AiModule and a
 * root view, gives subclasses helpers for view lookup, the intent and toasts, and defines no-op
 * lifecycle hooks. The static call helpers pass a lifecycle event to several stages and skip
 * nulls. callDestroy also drops each stage's data and module, so getActivity and getData must not
 * be used on a stage after it.
 */
package com.quavovo.ailive.module.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;

import org.prisavex.framework.Lite;

public abstract class Stage {

    private AiData data;
    private AiModule module;

    private View rootView;

    public Stage(AiData aiData, AiModule aiModule, View root) {
        data = aiData;
        module = aiModule;
        rootView = root;
    }

    public abstract void createView();

    public abstract void acceptView();

    public abstract void acceptLive();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Unlike getIntent, this has no null check and throws NullPointerException once callDestroy
     * has cleared the module.
     */
    public Activity getActivity() {
        return module.activity;
    }

    protected Intent getIntent() {
        if (getModule() != null && getModule().activity != null) {
            return getModule().activity.getIntent();
        }
        return null;
    }


    /**
     * Runs r through Lite.task when it exists; otherwise it starts a new thread for each call.
     */
    public void post(Runnable r) {
        if (Lite.task != null) {
            Lite.task.post(r);
        } else {
            Thread thread = new Thread(r);
            thread.start();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    public void leaveChannel() {
    }


    public final AiModule getModule() {
        return module;
    }

    public final AiData getData() {
        return data;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void disposeWebView() {

    }

    public void showToast(String text, int time) {
        if (module != null && module.activity != null) {
            // The Toast length constants are mapped to milliseconds, 2000 for short and 3000 for
            // long; any other value is passed on as a duration.
            if (time == Toast.LENGTH_SHORT) {
                time = 2000;
            } else if (time == Toast.LENGTH_LONG) {
                time = 3000;
            }
            this.module.activity.showToast(text, time);
        }
    }

    /**
     * Same duration mapping as above, for a string resource id.
     */
    public void showToast(int mesid, int time) {

        if (module != null && module.activity != null) {
            if (time == Toast.LENGTH_SHORT) {
                time = 2000;
            } else if (time == Toast.LENGTH_LONG) {
                time = 3000;
            }
            this.module.activity.showToast(mesid, time);
        }

    }

    public static final void callCreateView(Stage... stages) {
        for (Stage stage : stages) {
            if (stage != null) {
                stage.createView();
            }
        }
    }

    public static final void callResume(Stage... stages) {
        for (Stage stage : stages) {
            if (stage != null) {
                stage.onResume();
            }
        }
    }

    public static final void callPause(Stage... stages) {
        for (Stage stage : stages) {
            if (stage != null) {
                stage.onPause();
            }
        }
    }

    public static final void callStop(Stage... stages) {
        for (Stage stage : stages) {
            if (stage != null) {
                stage.onStop();
            }
        }
    }

    public static final void callDestroy(Stage... stages) {
        for (Stage stage : stages) {
            if (stage != null) {
                stage.onDestroy();
                // Cleared after onDestroy so the stage no longer holds the module and data;
                // rootView is kept.
                stage.data = null;
                stage.module = null;
            }
        }
    }

}
