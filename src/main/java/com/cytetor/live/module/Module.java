/*
 * Holds the activity, the RTC engine, the RTM client and the session, chat and views callbacks in
 * one object that panels share. destroy() nulls every reference, so none of them may be used after
 * it.
 */
package com.cytetor.live.module;

import com.cytetor.rtc.IRtcEngine;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.kernel.apollo.ApolloCompat;

import org.prisavex.framework.rtm.IRtmClient;

/**
 * 模块
 *
 */
public class Module {

	public BaseFragmentActivity activity;

	public IRtcEngine rtcEngine;

	public IRtmClient rtmClient;

	public Session session;

	public Chat chat;
	
	public Views views;
	
	/**
	 * Read once per instance from remote config; defaults to false.
	 */
	public final boolean rtcDebug = ApolloCompat.enable("api_debug_rtc", false);

	public Module(BaseFragmentActivity activity, IRtcEngine rtcEngine, IRtmClient rtmClient, Session session, Chat chat, Views views) {
		this.activity = activity;
		this.rtcEngine = rtcEngine;
		this.rtmClient = rtmClient;
		this.session = session;
		this.chat = chat;
		this.views = views;
	}

	public void destroy() {
		activity = null;
		rtcEngine = null;
		rtmClient = null;
		session = null;
		chat = null;
		views = null;
	}
}
