// Stand-in for the Agora RTM SDK (io.agora.rtm): an invitation this client sends.
package io.agora.rtm;

/**
 * A concrete class in this stub that carries its caller and the peer's copy, while Agora declares
 * LocalInvitation as an interface.
 */
public class LocalInvitation {
    final RtmClient caller;
    private final String calleeId;
    private String channelId;
    private String content;
    private String response;
    RemoteInvitation remote;

    LocalInvitation(RtmClient caller, String calleeId) {
        this.caller = caller;
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }
}
