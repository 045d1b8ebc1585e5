/*
 * Calls that a panel makes back into its chat screen; InputPanelEx clears the text box only when
 * sendMessage returns true.
 */
package com.chat.kit.session.module;

import com.chat.kit.msg.IMMessage;

/**
 * What the panels ask of the chat screen that holds them.
 */
public interface ModuleProxy {

    boolean sendMessage(IMMessage msg);

    boolean resendMessage(IMMessage msg);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void setInputText(String text);
}
