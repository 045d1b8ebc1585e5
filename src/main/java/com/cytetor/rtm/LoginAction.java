/*
 * Drives reconnection of the RTM client on the UI timer. Each run checks that the client is
 * enabled and the account is logged in. If the client is neither online nor logging in, it
 * optionally resets and then starts an async relogin. It keeps rescheduling itself while the
 * client is offline. dispose only clears the client, which turns later runs into no-ops. Only
 * cancelTimer removes a pending run.
 */
package com.cytetor.rtm;

import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

public class LoginAction implements Runnable , Disposable {

    private AgoraRtmClient rtmClient;
    private long mIntervalTime = 10000;

    private String TAG = "LoginAction";

    private boolean reset = false;

    public LoginAction(AgoraRtmClient rtmClient )
    {
        this.rtmClient = rtmClient;
    }

    public void setReset( boolean value ){
        this.reset = value;
    }

    public void setupTimer( long time ){
        L.i( TAG , "setupTimer" );
        // Removing first keeps at most one pending run of this action.
        Lite.task.uiRemove(this);
        // A time of zero or less falls back to the 10000 ms interval.
        if( time > 0 ) {
            Lite.task.uiTime(time, this);
        }
        else{
            Lite.task.uiTime(mIntervalTime, this);
        }
    }

    public void cancelTimer(){
        L.i( TAG , "cancelTimer" );
        Lite.task.uiRemove(this);
    }

    @Override
    public void dispose() {
        L.i( TAG , "dispose" );
        rtmClient = null;
    }

    @Override
    public void run() {
        L.i( TAG , "run+");
        if( rtmClient != null ) {

            if (rtmClient.isEnable() && AccountManager.getInstance().isLogin()) {
                L.i(TAG, "isOnline=", rtmClient.isOnline(),",isLogging=", rtmClient.isLogging());
                if( !rtmClient.isOnline() && !rtmClient.isLogging() ) {

                    // The reset is one-shot. The flag is cleared before resetLoginAsync, and the
                    // relogin below runs afterwards.
                    if( reset ){
                        reset = false;
                        rtmClient.resetLoginAsync();
                    }

                    L.i( TAG , "reLoginAsync");
                    rtmClient.reLoginAsync();
                }

                // The relogin is async, so right after it starts the client is usually still
                // offline. The loop therefore reschedules and stops on a later run that finds it
                // online.
                if (!rtmClient.isOnline()) {
                    setupTimer(0);
                }
            }
        }

        L.i( TAG , "run-");
    }
}
