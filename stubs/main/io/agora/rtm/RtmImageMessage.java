// Stand-in for the Agora RTM SDK (io.agora.rtm): an image message (never sent by this stand-in).
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    RtmImageMessage() {
        super(null);
    }
}
