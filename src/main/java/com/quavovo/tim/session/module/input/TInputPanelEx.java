/*
 * A subclass of the chat kit's InputPanelEx that passes its container, root view and action list
 * straight to the parent and adds nothing of its own.
 */
package com.quavovo.tim.session.module.input;

import android.view.View;

import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.input.InputPanelEx;

import java.util.List;

/**
 * Input panel of the TIM chat screens: the chat kit's InputPanelEx.
 */
public class TInputPanelEx extends InputPanelEx {

    public TInputPanelEx(Container container, View rootView, List<BaseAction> actions) {
        super(container, rootView, actions);
    }
}
