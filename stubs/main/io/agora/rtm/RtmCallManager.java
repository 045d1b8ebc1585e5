// Stand-in for the Agora RTM SDK (io.agora.rtm): call invitations between the accounts logged in in this process.
package io.agora.rtm;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    private static void notify(RtmClient c, java.util.function.Consumer<RtmCallEventListener> event) {
        RtmCallEventListener l = c.getRtmCallManager().listener;
        if (l != null) {
            RtmClient.post(() -> event.accept(l));
        }
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(client, calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || invitation.remote != null) {
            RtmClient.failure(callback, 1);
            return;
        }
        if (!client.isLoggedIn()) {
            RtmClient.failure(callback, 102);
            return;
        }
        // Finds the callee only among clients logged in within this process, while Agora's servers
        // reach peers on other devices.
        RtmClient callee = RtmClient.ONLINE.get(invitation.getCalleeId());
        RtmClient.success(callback, null);
        if (callee == null) {
            notify(client, l -> l.onLocalInvitationFailure(invitation, 1));
            return;
        }
        // A pending invitation never expires in this stub, while Agora's SDK reports a failure
        // once an invitation times out.
        RemoteInvitation remote = new RemoteInvitation(invitation, callee);
        invitation.remote = remote;
        notify(callee, l -> l.onRemoteInvitationReceived(remote));
        notify(client, l -> l.onLocalInvitationReceivedByPeer(invitation));
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || invitation.remote == null || invitation.remote.state != 0) {
            RtmClient.failure(callback, 1);
            return;
        }
        RemoteInvitation remote = invitation.remote;
        remote.state = 3;
        RtmClient.success(callback, null);
        notify(remote.callee, l -> l.onRemoteInvitationCanceled(remote));
        notify(client, l -> l.onLocalInvitationCanceled(invitation));
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, 1, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, 2, callback);
    }

    private void answer(RemoteInvitation remote, int state, ResultCallback<Void> callback) {
        if (remote == null || remote.callee != client || remote.state != 0) {
            RtmClient.failure(callback, 1);
            return;
        }
        if (!client.isLoggedIn()) {
            RtmClient.failure(callback, 102);
            return;
        }
        remote.state = state;
        LocalInvitation local = remote.local;
        local.setResponse(remote.getResponse());
        RtmClient.success(callback, null);
        if (state == 1) {
            notify(local.caller, l -> l.onLocalInvitationAccepted(local, remote.getResponse()));
            notify(client, l -> l.onRemoteInvitationAccepted(remote));
        } else {
            notify(local.caller, l -> l.onLocalInvitationRefused(local, remote.getResponse()));
            notify(client, l -> l.onRemoteInvitationRefused(remote));
        }
    }
}
