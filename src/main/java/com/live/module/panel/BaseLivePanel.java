/*
 * Abstract contract for live panels. Subclasses take lists of received command packets, send
 * packets, set the paint color, show a signal state and report whether drawing is local.
 */
package com.live.module.panel;

import android.view.View;

import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsCmdPacket;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;

import java.util.List;

public abstract class BaseLivePanel extends Panel {

	public BaseLivePanel(UserContainer userContainer, LiveContainer container, View _rootView) {
		super(userContainer, container, _rootView);
	}

	public abstract void onPostPacketList(List<RtsCmdPacket> _rtsPacketList);
	
	public abstract void setPaintColor(String colorStr);
	
	public abstract void updateSignalView(int state);
	
	public abstract boolean isLocalDraw();

	public abstract void sendPacket(Packet _rtsPacket);
	
	/**
	 * Empty by default, so a subclass overrides it only when it needs a post-resume step.
	 */
	public void onPostResume(){
		
	}

}
