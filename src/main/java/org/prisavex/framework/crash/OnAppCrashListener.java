/*
 * Callbacks fired by AppCrash: onAppCrash from notifyListener, onExitRecord from
 * notifyRecordListener.
 */
package org.prisavex.framework.crash;

public interface OnAppCrashListener
{
	void onAppCrash();
	void onExitRecord();
}
