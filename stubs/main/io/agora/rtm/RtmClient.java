// Stand-in for the Agora RTM SDK (io.agora.rtm): the client. The Agora service is played in-process: clients of
// this process log in under an account with a token of their app id, and messages, channels and call invitations
// go between the accounts logged in here, delivered on one event thread as the SDK does.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {
    static final Map<String, RtmClient> ONLINE = new ConcurrentHashMap<>();
    static final Map<String, List<RtmChannel>> CHANNELS = new ConcurrentHashMap<>();
    static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-events");
        t.setDaemon(true);
        return t;
    });

    final String appId;
    final RtmClientListener listener;
    String userId;
    private final RtmCallManager callManager = new RtmCallManager(this);

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || listener == null) {
            throw new IllegalArgumentException("context, appId and listener are needed");
        }
        return new RtmClient(appId, listener);
    }

    /**
     * The SDK reports its own build version here, while this stub always returns the same fixed
     * string.
     */
    public static String getSdkVersion() {
        return "1.4.0-standin";
    }

    static void post(Runnable r) {
        EVENTS.execute(r);
    }

    static <T> void success(ResultCallback<T> cb, T value) {
        if (cb != null) {
            post(() -> cb.onSuccess(value));
        }
    }

    static void failure(ResultCallback<?> cb, int code) {
        if (cb != null) {
            post(() -> cb.onFailure(new ErrorInfo(code)));
        }
    }

    boolean isLoggedIn() {
        return userId != null && ONLINE.get(userId) == this;
    }

    private boolean validToken(String token) {
        // An Agora access token (version 006) names the app id it was built for.
        return token != null && token.startsWith("006" + appId) && token.length() > 3 + appId.length();
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            failure(callback, 3);
            return;
        }
        if (isLoggedIn()) {
            failure(callback, 8);
            return;
        }
        post(() -> listener.onConnectionStateChanged(2, 1));
        if (!validToken(token)) {
            post(() -> listener.onConnectionStateChanged(1, 3));
            failure(callback, 5);
            return;
        }
        this.userId = userId;
        RtmClient old = ONLINE.put(userId, this);
        if (old != null && old != this) {
            old.dropChannels();
            post(() -> old.listener.onConnectionStateChanged(5, 8));
        }
        success(callback, null);
        post(() -> listener.onConnectionStateChanged(3, 2));
    }

    public void logout(ResultCallback<Void> callback) {
        if (!isLoggedIn()) {
            failure(callback, 101);
            return;
        }
        dropChannels();
        ONLINE.remove(userId);
        success(callback, null);
        post(() -> listener.onConnectionStateChanged(1, 6));
    }

    private void dropChannels() {
        for (List<RtmChannel> members : CHANNELS.values()) {
            for (RtmChannel c : new ArrayList<>(members)) {
                if (c.client == this) {
                    c.leave(null);
                }
            }
        }
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        if (!isLoggedIn()) {
            failure(callback, 102);
        } else if (!validToken(token)) {
            failure(callback, 3);
        } else {
            success(callback, null);
        }
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        sendMessageToPeer(peerId, message, new SendMessageOptions(), callback);
    }

    /**
     * options is never read in this stub, so enableOfflineMessaging keeps nothing for a peer that
     * is offline, unlike the SDK, which can hold such a message for later delivery.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (!isLoggedIn()) {
            failure(callback, 102);
            return;
        }
        if (message == null || TextUtils.isEmpty(message.getText())) {
            failure(callback, 4);
            return;
        }
        RtmClient peer = ONLINE.get(peerId);
        if (peer == null) {
            failure(callback, 3);
            return;
        }
        final RtmMessage copy = new RtmMessage(message.getText());
        final String from = userId;
        post(() -> peer.listener.onMessageReceived(copy, from));
        success(callback, null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (TextUtils.isEmpty(channelId) || listener == null) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        if (!isLoggedIn()) {
            failure(callback, 102);
            return;
        }
        List<RtmChannelMemberCount> counts = new ArrayList<>();
        for (String id : channelIds) {
            List<RtmChannel> members = CHANNELS.get(id);
            counts.add(new RtmChannelMemberCount(id, members == null ? 0 : members.size()));
        }
        success(callback, counts);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * The path is ignored and no log file is written in this stub, which always returns 0; the SDK
     * writes its log to this file.
     */
    public int setLogFile(String filePath) {
        return 0;
    }

    /**
     * Ignored in this stub, which always returns 0; the SDK limits its log file to this size.
     */
    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    /**
     * Ignored in this stub, which always returns 0; the SDK filters its log output by this
     * setting.
     */
    public int setLogFilter(int filter) {
        return 0;
    }
}
