/*
 * Abstract fragment base for message screens: on creation it asks the ChatClient singleton, when
 * one exists, to initialise its UI, and subclasses must decide how back presses are handled.
 */
package com.chat.kit.session.fragment;

import android.os.Bundle;

import com.chat.kit.ChatClient;
import com.chat.kit.session.module.ModuleProxy;
import com.ralberen.common.base.fragment.TFragment;

public abstract class BaseMessageFragment extends TFragment implements ModuleProxy {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChatClient.getInstance() != null) {
            ChatClient.getInstance().initUI();
        }
    }

    public abstract boolean onBackPressed();
}
