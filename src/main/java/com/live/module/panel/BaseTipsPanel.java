/*
 * Abstract contract for tip panels: subclasses hide the tip, or show it from a string resource id,
 * optionally with a progress indicator.
 */
package com.live.module.panel;

import android.view.View;

import com.live.module.LiveContainer;
import com.live.module.UserContainer;

public abstract class BaseTipsPanel extends Panel {

	public BaseTipsPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
		super(userContainer, container, _rootView);
	}
	

	public abstract void hide();
	
	public abstract void show(int resid);
	
	public abstract void show(int resid,boolean isShowProgress);

}
