/*
 * Abstract base for panels that take call-routing and channel-join callbacks. It adds nothing to
 * Panel's construction and leaves every callback to subclasses.
 */
package com.live.module.panel;

import android.view.View;

import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import org.prisavex.framework.rtm.OnCallRouteListener;
import org.prisavex.framework.rtm.OnChannelJoinListener;

public abstract class BaseCallPanel extends Panel implements OnCallRouteListener, OnChannelJoinListener {

	public BaseCallPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
		super(userContainer, container, _rootView);
	}

	
}
