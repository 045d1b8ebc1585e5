/*
 * Lets live-module code send chat messages and check or open chat.
 */
package com.cytetor.live.module;

import com.chat.kit.msg.UMessage;

public interface Chat {

	void sendChat(UMessage message);
	
	boolean isOpenChat();
	
	void openChat();
}
