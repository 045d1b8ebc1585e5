/*
 * Abstract contract for menu panels that also act as an AnimDialog.ViewLocation and a
 * ScoreObserver. Subclasses report status, read and set a user total score, expose the paint color
 * and receive touch events.
 */
package com.live.module.panel;

import android.view.MotionEvent;
import android.view.View;

import com.live.anim.AnimDialog;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.norravo.observer.ScoreObserver;

public abstract class BaseMenuPanel extends Panel implements AnimDialog.ViewLocation, ScoreObserver{

	public BaseMenuPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
		super(userContainer, container, _rootView);
	
	}

	public abstract void reportStatus();

	public abstract int getUserTotalScore();
	
	/**
	 * Returns an int, so each implementation decides what value the setter hands back.
	 */
	public abstract int setUserTotalScore(int _score);
	
	public abstract int getN1();

	public abstract int getN2();
	
	public abstract int getN3();
	
	public abstract int getN4();
	
	public abstract int getN5();
	
	public abstract String getPaintColor();

	public abstract void onTouchEvent(MotionEvent event);
	

}
