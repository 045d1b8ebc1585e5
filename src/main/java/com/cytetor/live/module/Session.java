/*
 * Call-session lifecycle callbacks that CallPanel fires on accept, reject, cancel, end and
 * channel-join outcomes.
 */
package com.cytetor.live.module;

public interface Session {

	void onAcceptSession();

	void onEndSession(int code, String client);

	void onAcceptStartDownload();

	void onAcceptView();
	
	void onAcceptPreloading();

	void onRejectSession();

	void onCancelSession();

	void onHangUpSession();

	void onFinishSession();
	
}
