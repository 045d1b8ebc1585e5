/*
 * Adds (isAdd true) or removes a listener on the installed AppCrash, ignoring the call when the
 * listener or instance is null.
 */
package org.prisavex.framework.crash;

public final class AppCrashCompat
{
	public static void swipe(OnAppCrashListener listener, boolean isAdd)
	{
		if (listener != null && AppCrash.getInstance() != null)
		{
			if (isAdd)
			{
				AppCrash.getInstance().addListener(listener);
			} else
			{
				AppCrash.getInstance().removeListener(listener);
			}
		}
	}
}
