/*
 * Tracks telephony call-state changes from construction until dispose. The constructor registers
 * for call states with the TelephonyManager, and dispose unregisters with LISTEN_NONE. Every
 * callback marks the live state as a phone call, then logs the new state and records whether the
 * phone went off hook.
 */
package com.cytetor.live.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.LiveStateManager;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.disposable.Disposable;

public class LivePhoneStateListener extends PhoneStateListener implements Disposable
{
	private String TAG = "PhoneStateListener";
	boolean phoneOffhook = Boolean.FALSE;

	public LivePhoneStateListener()
	{
		TelephonyManager manager = (TelephonyManager) CoreKit.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			// Any exception from registering is swallowed, which leaves the listener created but
			// receiving no callbacks.
			try
			{
				manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		// This is set for every call state, including a return to idle.
		LiveStateCompat.setState(LiveStateManager.STATE_CALL_PHONE);
		switch (state)
		{
			case TelephonyManager.CALL_STATE_IDLE:
			{
				L.i(TAG, new String[]{"onCallStateChanged--->CALL_STATE_IDLE", "Number:", incomingNumber});
				if (phoneOffhook)
				{
					phoneOffhook = false;
				}
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING:
			{
				L.i(TAG, new String[]{"onCallStateChanged--->CALL_STATE_RINGING", "Number:", incomingNumber});
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK:
			{
				L.i(TAG, new String[]{"onCallStateChanged--->CALL_STATE_OFFHOOK", "Number:", incomingNumber});
				phoneOffhook = true;
				break;
			}
		}
	}

	@Override
	public void dispose()
	{
		TelephonyManager manager = (TelephonyManager) CoreKit.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			try
			{
				manager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
			catch (Exception e)
			{
			}
		}
	}
}
