package com.cytetor.rtm;

import com.cytetor.live.util.LiveCompat;

import org.prisavex.framework.disposable.Disposable;

/**
 * Timeout check of one incoming call; clearing rtmClient on dispose makes later runs do nothing.
 */
class CallTimeAction implements Runnable , Disposable {

    private AgoraRtmClient rtmClient;
    public CallTimeAction(AgoraRtmClient rtmClient )
    {
        this.rtmClient = rtmClient;
    }

    @Override
    public void dispose() {
        rtmClient = null;
    }

    @Override
    public void run() {
        if( rtmClient != null ){
            // Notification is shown only when the call UI timed out and no live UI session is
            // open; clearing first avoids stacking tips.
            if( rtmClient.getCallUiTimeOut() && !LiveCompat.isAliveUISession() ){
                LiveCompat.clearTipsNotification();
                LiveCompat.showTipsNotification();
            }
        }
    }
}
