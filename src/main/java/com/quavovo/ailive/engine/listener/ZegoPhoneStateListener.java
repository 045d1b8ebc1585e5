/*
 * Reacts to telephony call-state changes by pausing a Zego module while the phone rings and
 * resuming it once the line is idle again. The flag mHostHasBeenCalled pairs each resume with an
 * earlier ringing pause, so an idle state with no prior ringing does nothing. After dispose the
 * room reference is null, and state changes only update the flag and log.
 */
package com.quavovo.ailive.engine.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralberen.kernel.util.L;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.prisavex.framework.disposable.Disposable;

/**
 * 来电监听，暂停或者恢复推流
 */
public class ZegoPhoneStateListener extends PhoneStateListener implements Disposable {
    String TAG = "PhoneState";

    private ZegoLiveRoom zegoLiveRoom;
    private boolean mHostHasBeenCalled;

    public ZegoPhoneStateListener(ZegoLiveRoom zegoLiveRoom) {
        this.zegoLiveRoom = zegoLiveRoom;
    }

    @Override
    public void dispose() {
        this.zegoLiveRoom  = null;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Answering the call leaves the module paused; resume waits for the idle state.
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                L.i(TAG,"call state ringing");
                mHostHasBeenCalled = true;
                if(zegoLiveRoom!=null)zegoLiveRoom.pauseModule(12);
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                if (mHostHasBeenCalled) {
                    mHostHasBeenCalled = false;
                    L.i(TAG,"call state idle");
                    if(zegoLiveRoom!=null)zegoLiveRoom.resumeModule(12);
                }
                break;
        }
    }

}
