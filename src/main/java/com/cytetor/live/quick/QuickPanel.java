/*
 * Base for quick-input panels that holds one text-selection listener, which subclasses read
 * through getOnSelectTextListener, and declares the show, hide, state and animation-query
 * contract. dispose drops the listener.
 */
package com.cytetor.live.quick;

import org.prisavex.framework.disposable.Disposable;

public abstract class QuickPanel implements Disposable {

    private OnQuickTextListener onSelectTextListener;

    @Override
    public void dispose() {
        onSelectTextListener = null;
    }

    protected OnQuickTextListener getOnSelectTextListener() {
        return onSelectTextListener;
    }

    public void setOnSelectTextListener(OnQuickTextListener onSelectTextListener) {
        this.onSelectTextListener = onSelectTextListener;
    }

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract boolean isPlayAnimator();

}
