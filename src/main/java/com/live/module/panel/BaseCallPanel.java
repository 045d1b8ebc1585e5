package com.live.module.panel;

import android.view.View;

import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.norravo.observer.CallObserver;
import com.norravo.observer.ChannelJoinObserver;

/**
 * Base for panels that react to call events and channel joins; it adds nothing beyond the Panel
 * constructor.
 */
public abstract class BaseCallPanel extends Panel implements CallObserver, ChannelJoinObserver {

	public BaseCallPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
		super(userContainer, container, _rootView);
	}

	
}
