// Stand-in for the Agora RTM SDK (io.agora.rtm): a file message (never sent by this stand-in).
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    RtmFileMessage() {
        super(null);
    }
}
