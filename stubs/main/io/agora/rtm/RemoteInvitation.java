// Stand-in for the Agora RTM SDK (io.agora.rtm): an invitation this client received.
package io.agora.rtm;

public class RemoteInvitation {
    final LocalInvitation local;
    final RtmClient callee;
    private String response;
    /** 0 received, 1 accepted, 2 refused, 3 canceled. */
    int state;

    RemoteInvitation(LocalInvitation local, RtmClient callee) {
        this.local = local;
        this.callee = callee;
    }

    public String getCallerId() {
        return local.caller.userId;
    }

    public String getChannelId() {
        return local.getChannelId();
    }

    public String getContent() {
        return local.getContent();
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
