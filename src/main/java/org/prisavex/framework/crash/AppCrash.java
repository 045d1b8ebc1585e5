/*
 * Keeps one app-wide crash handler, built by reflection from a subclass, and fans crash and exit
 * events out to registered OnAppCrashListener objects. install must run before getInstance returns
 * non-null. notifyListener and notifyRecordListener are protected for subclasses, and
 * closeApplication fires onExitRecord on every listener.
 */
package org.prisavex.framework.crash;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

public abstract class AppCrash implements CustomActivityOnCrash.EventListener
{
	private static AppCrash INSTANCE;

	protected final String TAG = "AppCrash";

	private List<OnAppCrashListener> crashListenerList = new ArrayList<OnAppCrashListener>();

	public static void install(Class<? extends AppCrash> clazz)
	{
		if (INSTANCE == null)
		{
			try
			{
				// Needs an accessible no-argument constructor on the subclass; on failure the
				// exception is only printed and INSTANCE stays null, so a later install call tries
				// again.
				INSTANCE = clazz.newInstance();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InstantiationException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static AppCrash getInstance()
	{
		return INSTANCE;
	}

	public void closeApplication()
	{
		L.i(TAG, "closeApplication");
		notifyRecordListener();
	}

	protected void notifyListener()
	{
		L.i(TAG, "notifyListener->");
		// Iterates a copy so a callback can add or remove listeners without a
		// ConcurrentModificationException.
		ArrayList<OnAppCrashListener> cloneList = new ArrayList<OnAppCrashListener>(crashListenerList);
		for (OnAppCrashListener crashListener : cloneList)
		{
			crashListener.onAppCrash();
		}
	}

	protected void notifyRecordListener()
	{
		L.i(TAG, "notifyRecordListener");
		ArrayList<OnAppCrashListener> cloneList = new ArrayList<OnAppCrashListener>(crashListenerList);
		for (OnAppCrashListener crashListener : cloneList)
		{
			crashListener.onExitRecord();
		}
	}

	public void addListener(OnAppCrashListener listener)
	{
		L.i(TAG, "addListener");
		if (listener != null)
		{
			// Duplicates are kept, so a listener added twice is called twice per event.
			crashListenerList.add(listener);

		}
	}

	public void removeListener(OnAppCrashListener listener)
	{
		L.i(TAG, "removeListener");
		if (listener != null)
		{
			crashListenerList.remove(listener);
		}
	}
}
