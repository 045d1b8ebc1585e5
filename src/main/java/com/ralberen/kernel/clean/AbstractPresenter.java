/*
 * Base presenter that keeps the Activity given at construction and forwards resource, string and
 * text lookups to it. Subclasses implement the rest of the UserPresenter contract.
 */
package com.ralberen.kernel.clean;

import android.app.Activity;
import android.content.res.Resources;

public abstract class AbstractPresenter implements UserPresenter {

    private Activity activity;

    public AbstractPresenter(Activity activity) {
        this.activity = activity;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    protected String getString(int resId) {
        return activity.getString(resId);
    }

    protected CharSequence getText(int resId) {
        return activity.getText(resId);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
