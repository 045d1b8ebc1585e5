/*
 * Immutable bundle of one chat screen's activity, the other account, the session type and the
 * proxy. BaseAction and InputPanelEx read the fields directly, and InputPanelEx.reload swaps in a
 * whole new object.
 */
package com.chat.kit.session.module;

import android.app.Activity;

import com.chat.kit.msg.constant.SessionTypeEnum;

/**
 * What the panels and actions of one chat screen share.
 */
public class Container {

    public final Activity activity;

    public final String account;

    public final SessionTypeEnum sessionType;

    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
