// Stand-in for the Agora RTM SDK (io.agora.rtm): a channel; its members are the clients of this process that joined it.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmChannel {
    final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean released;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    private List<RtmChannel> members() {
        return RtmClient.CHANNELS.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<>());
    }

    private boolean joined() {
        List<RtmChannel> m = RtmClient.CHANNELS.get(channelId);
        return m != null && m.contains(this);
    }

    public void join(ResultCallback<Void> callback) {
        if (released) {
            RtmClient.failure(callback, 101);
        } else if (!client.isLoggedIn()) {
            RtmClient.failure(callback, 102);
        } else if (joined()) {
            RtmClient.failure(callback, 6);
        } else {
            List<RtmChannel> m = members();
            m.add(this);
            RtmClient.success(callback, null);
            // Each join fires onMemberCountUpdated on the other members at once, without the SDK's
            // limit of at most once per second.
            final int count = m.size();
            for (RtmChannel other : m) {
                if (other != this) {
                    final RtmChannelMember member = new RtmChannelMember(client.userId, channelId);
                    RtmClient.post(() -> {
                        other.listener.onMemberJoined(member);
                        other.listener.onMemberCountUpdated(count);
                    });
                }
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        if (!joined()) {
            RtmClient.failure(callback, 2);
            return;
        }
        List<RtmChannel> m = members();
        m.remove(this);
        RtmClient.success(callback, null);
        final int count = m.size();
        for (RtmChannel other : m) {
            final RtmChannelMember member = new RtmChannelMember(client.userId, channelId);
            RtmClient.post(() -> {
                other.listener.onMemberLeft(member);
                other.listener.onMemberCountUpdated(count);
            });
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (!client.isLoggedIn()) {
            RtmClient.failure(callback, 102);
            return;
        }
        if (!joined()) {
            RtmClient.failure(callback, 1);
            return;
        }
        for (RtmChannel other : new ArrayList<>(members())) {
            if (other != this) {
                final RtmMessage copy = new RtmMessage(message.getText());
                final RtmChannelMember from = new RtmChannelMember(client.userId, channelId);
                RtmClient.post(() -> other.listener.onMessageReceived(copy, from));
            }
        }
        RtmClient.success(callback, null);
    }

    public void release() {
        if (joined()) {
            members().remove(this);
        }
        released = true;
    }
}
