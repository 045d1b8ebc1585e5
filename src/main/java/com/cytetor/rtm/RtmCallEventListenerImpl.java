/*
 * Adapts the SDK's call-invitation callbacks to the RTM client. Every callback logs. Local cancel
 * and remote received, refused, canceled and failure events are forwarded to the client. The
 * remaining callbacks are only logged. After dispose the client is null, so forwarding stops while
 * logging continues with the tag captured at construction.
 */
package com.cytetor.rtm;

import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.util.L;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class RtmCallEventListenerImpl implements RtmCallEventListener , Disposable {

    private AgoraRtmClient client;
    private String TAG;
    /**
     * The client must be non-null here, because its log tag is read immediately.
     */
    public RtmCallEventListenerImpl( AgoraRtmClient client ) {
        this.client = client;
        this.TAG = this.client.getLogTag();
    }

    @Override
    public void dispose() {
        // Callbacks may still arrive after this, so every forward checks the client for null.
        this.client = null;
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        L.i( TAG , "onLocalInvitationReceivedByPeer" );
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
        L.i( TAG , "onLocalInvitationAccepted" );
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
        L.i( TAG , "onLocalInvitationRefused" );
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        L.i( TAG , "onLocalInvitationCanceled" );
        if( client != null ){
            client.onLocalInvitationCanceled(localInvitation);
        }
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {
        L.i( TAG , "onLocalInvitationFailure" );
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {

        // The home-screen check runs before anything else. Its result decides whether the
        // invitation goes any further.
        boolean onHome = HomeCompat.isHome();

        L.i( TAG , StringCompat.string("onRemoteInvitationReceived->isHome=" , onHome) );

        // When not on the home screen, the invitation is dropped here. The client never learns of
        // it, so no accept or refuse is sent from this path.
        if( !onHome ){
            return;
        }

        if( client != null ){
            client.onRemoteInvitationReceived(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        L.i( TAG , "onRemoteInvitationAccepted" );
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        L.i( TAG , "onRemoteInvitationRefused" );
        if( client != null ){
            client.onRemoteInvitationRefused(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        L.i( TAG , "onRemoteInvitationCanceled" );
        if( client != null ){
            client.onRemoteInvitationCanceled(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
        L.i( TAG , "onRemoteInvitationFailure" );
        if( client != null ){
            // Passes the SDK's failure code through unchanged.
            client.onRemoteInvitationFailure(remoteInvitation, i);
        }
    }
}
