/*
 * Listens to one RTM channel for the client. Membership, count and attribute events are only
 * logged. A text message is forwarded to the client through notifyRTCMessage, and the channel is
 * left when no live session is active. Image and file messages are ignored.
 */
package com.cytetor.rtm;

import com.cytetor.live.util.LiveCompat;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.util.List;

import org.prisavex.framework.util.StringCompat;

class RtmChannelListenerImpl implements RtmChannelListener {

    /**
     * Set only in the constructor, but every callback still checks it for null before use.
     */
    private AgoraRtmClient rtmClient;

    public RtmChannelListenerImpl( AgoraRtmClient rtmClient ){
        this.rtmClient = rtmClient;
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
        if( rtmClient != null ) {
            rtmClient.log(StringCompat.string("onMemberCountUpdated-->", memberCount));
        }
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        if( rtmClient != null ) {
            // Only the event name is logged; the attribute list itself is not read.
            rtmClient.log(StringCompat.string("onAttributesUpdated-->"));
        }
    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
        if( rtmClient != null ) {
            rtmClient.log(StringCompat.string("onMessageReceived-->" , "text=" , rtmMessage.getText() ));

            String channelId = rtmChannelMember.getChannelId();

            String from = rtmChannelMember.getUserId();
            String msg = rtmMessage.getText();
            // Channel text is always forwarded with message type 0.
            int msgType = 0;

            // Forwarding happens before the live-session check, so the message is delivered even
            // when the channel is left right after.
            rtmClient.notifyRTCMessage(true, channelId, from, msgType, msg);

            boolean isLiveForeground = LiveCompat.isAliveSession();
            if (!isLiveForeground) {
                //直播已经结束,但是通话没有结束.
                rtmClient.log(StringCompat.string("LiveCompat:", "isAliveSession=", isLiveForeground));

                // Leaves the channel the sender belongs to, taken from the member object rather
                // than from stored state.
                rtmClient.leaveChannel(channelId);
            }
        }
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        if( rtmClient != null ) {
            rtmClient.log(StringCompat.string("onMemberJoined-->" , "userId=" ,  rtmChannelMember.getUserId() , ",Channel=" , rtmChannelMember.getChannelId() ));
        }
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        if( rtmClient != null ) {
            rtmClient.log(StringCompat.string("onMemberLeft-->" , "userId=" , rtmChannelMember.getUserId() , ",Channel=" , rtmChannelMember.getChannelId() ));
        }
    }
}
