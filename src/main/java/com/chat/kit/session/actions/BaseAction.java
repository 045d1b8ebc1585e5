/*
 * Base of a "+" panel action. The subclass gives the icon and title and handles clicks, and reads
 * the activity, account and session type through the container that the input panel sets. Results
 * of activities it starts come back to onActivityResult when makeRequestCode made the request
 * code.
 */
package com.chat.kit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.module.Container;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * An action of the "+" panel of the input panel. Actions are kept in SessionCustomization, so they
 * are Serializable; the container is set by the input panel that shows them.
 */
public abstract class BaseAction implements Serializable {

    private int iconResId;

    private int titleId;

    /**
     * Position in the panel, set by InputPanelEx. It is transient, so it is 0 after
     * deserialization until setIndex runs again.
     */
    private transient int index;

    /**
     * The reference is weak, so a stored action does not keep the container and its activity
     * alive. It is transient, so it is null after deserialization.
     */
    private transient WeakReference<Container> containerRef;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public Activity getActivity() {
        return getContainer().activity;
    }

    public String getAccount() {
        return getContainer().account;
    }

    public SessionTypeEnum getSessionType() {
        return getContainer().sessionType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        Container container = containerRef != null ? containerRef.get() : null;
        // Thrown when setContainer was never called or the container has been collected; every
        // accessor above goes through here.
        if (container == null) {
            throw new RuntimeException("container be recycled by vm ");
        }
        return container;
    }

    public void setContainer(Container container) {
        this.containerRef = new WeakReference<>(container);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void sendMessage(IMMessage message) {
        getContainer().proxy.sendMessage(message);
    }

    /**
     * Puts this action's position (plus one) above the low 8 bits, so that the input panel can hand
     * the result back to it.
     */
    protected int makeRequestCode(int requestCode) {
        // Any bit above the low 8, including a negative code, is refused. Example: position 2 and
        // code 4 give (3 << 8) + 4 = 772.
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
