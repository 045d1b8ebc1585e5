/*
 * Holds a single signalling client for the whole process, created by reflection in initEngine and
 * then installed. It also holds the session state that implementations share: the channel and its
 * call account, the data route and its target account, the enable and call-UI time-out flags, the
 * token and call listeners, and the message listener list. Implementations supply the login,
 * messaging, call and channel operations, and report each received message through
 * notifyRTCMessage, which passes it to every listener.
 */
package org.prisavex.framework.rtm;

import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide signalling (RTM) client. initEngine makes the one instance of the given
 * implementation; this base keeps the session state the implementations share: the channel and
 * its call account, the data route (1 = RTM, 3 = spare route over IM to one account), the
 * listeners and the log tag.
 */
public abstract class IRtmClient implements OnSpareListener {

    /**
     * These are the only two route values that are tested. setDataRoute stores any int, and a
     * value that is neither makes both isRouteRtm and isRouteSpare false.
     */
    public static final int ROUTE_RTM = 1;
    public static final int ROUTE_SPARE = 3;

    private static IRtmClient instance;

    private static Class<?> aiClassLink;

    public static synchronized IRtmClient initEngine(Class<? extends IRtmClient> clazz) {
        // Only the first successful call creates the instance. Later calls return it unchanged,
        // even when they pass a different class.
        if (instance == null) {
            try {
                // newInstance needs an accessible no-argument constructor. If construction fails,
                // the error is logged, null is returned, and the next call tries again.
                instance = clazz.newInstance();
                instance.install();
            } catch (Exception e) {
                L.e("RtmClient", e);
            }
        }
        return instance;
    }

    /**
     * Returns null until initEngine has created an instance.
     */
    public static IRtmClient getInstance() {
        return instance;
    }

    public static void setAiClassLink(Class<?> clazz) {
        aiClassLink = clazz;
    }

    public static Class<?> getAiClassLink() {
        return aiClassLink;
    }

    private String logTag = "RtmClient";
    private boolean enable = false;
    private boolean callUiTimeOut = false;
    private String channelID;
    private String channelCallAccount;
    /**
     * Starts on the RTM route. The spare route uses dataRouteToAccount, which setDataRoute sets
     * together with the route.
     */
    private int dataRoute = ROUTE_RTM;
    private String dataRouteToAccount;
    private OnTokenListener onTokenListener;
    /**
     * Guarded by this object's monitor: adding, removing and copying all lock on it.
     */
    private final List<OnRtmMessageListener> rtmMessageListeners = new ArrayList<>();

    protected OnCallRouteListener mOnCallRouteListener;
    protected OnChannelJoinListener mOnChannelJoinListener;

    /**
     * Called once by initEngine, right after construction.
     */
    public abstract void install();

    public abstract boolean isOnline();

    public abstract boolean isLogging();

    public abstract boolean loginAsync();

    public abstract void reLoginAsync();

    public abstract void resetLoginAsync();

    public abstract void logout(boolean userAction);

    public abstract void sendP2PMessage(String toAccount, String message, String category);

    public abstract void sendChannelMessage(String channelID, String message);

    public abstract void sendChannelMessageForce(String channelID, String message);

    public abstract boolean isAliveSession();

    public abstract boolean isAliveUISession();

    public abstract void callSession(String channelId, String remoteUid, String callData);

    public abstract void rejectCallSession(String channelId, String callAccount, String callData);

    public abstract void acceptCallSession(String channelId, String remoteUid);

    public abstract void endCallSession(String channelId);

    public abstract void joinChannel(String channelID);

    public abstract void leaveChannel(String channelId);

    public abstract boolean getChannelJoined();

    public abstract void endSession(String session);

    public abstract void startAiSession(String data);

    /**
     * Keeps the listener that the fetched token goes to; implementations start the fetch.
     */
    public void makeTokenAsync(String channelname, int tokenType, OnTokenListener listener) {
        this.onTokenListener = listener;
    }

    public OnTokenListener getOnTokenListener() {
        return onTokenListener;
    }

    public void setOnTokenListener(OnTokenListener listener) {
        this.onTokenListener = listener;
    }

    /**
     * Read from AccountCompat on every call and never cached, so it always follows the current
     * login.
     */
    public String getAccount() {
        return AccountCompat.getAccount();
    }

    public String getSgUid() {
        return AccountCompat.getAccountUid();
    }

    public int getMediaUid() {
        return MediaUid.mediaIntUID();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getCallUiTimeOut() {
        return callUiTimeOut;
    }

    public void setCallUiTimeOut(boolean callUiTimeOut) {
        this.callUiTimeOut = callUiTimeOut;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelCallAccount() {
        return channelCallAccount;
    }

    public void setChannelCallAccount(String channelCallAccount) {
        this.channelCallAccount = channelCallAccount;
    }

    /**
     * Route and target account are written in one call, so the route never changes without a
     * target account being set with it.
     */
    public void setDataRoute(int route, String toAccount) {
        this.dataRoute = route;
        this.dataRouteToAccount = toAccount;
    }

    public boolean isRouteRtm() {
        return dataRoute == ROUTE_RTM;
    }

    public boolean isRouteSpare() {
        return dataRoute == ROUTE_SPARE;
    }

    public String getDataRouteToAccount() {
        return dataRouteToAccount;
    }

    public void setOnCallRouteListener(OnCallRouteListener listener) {
        this.mOnCallRouteListener = listener;
    }

    public void setOnChannelJoinListener(OnChannelJoinListener listener) {
        this.mOnChannelJoinListener = listener;
    }

    public synchronized void addOnRtmMessageListener(OnRtmMessageListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice is still called once
        // per message.
        if (listener != null && !rtmMessageListeners.contains(listener)) {
            rtmMessageListeners.add(listener);
        }
    }

    public synchronized void removeOnRtmMessageListener(OnRtmMessageListener listener) {
        // Removing a listener that isn't registered does nothing.
        rtmMessageListeners.remove(listener);
    }

    /**
     * Hands a received message to every listener, as a channel message when channel is set.
     */
    public void notifyRTCMessage(boolean channel, String channelId, String account, int msgType, String content) {
        List<OnRtmMessageListener> items;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it. A listener may
            // therefore add or remove listeners during delivery without a
            // ConcurrentModificationException, and a slow listener doesn't block registration.
            items = new ArrayList<>(rtmMessageListeners);
        }
        for (OnRtmMessageListener listener : items) {
            // channel selects the callback. For a direct message, channelId is not passed on.
            if (channel) {
                listener.onRtmReceiveChannelMessage(channelId, account, msgType, content);
            } else {
                listener.onRtmReceiveMessage(account, msgType, content);
            }
        }
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void log(String msg) {
        L.i(logTag, msg);
    }

    /**
     * Passes the varargs through to L.i under the same tag that log uses.
     */
    public void logs(Object... msg) {
        L.i(logTag, msg);
    }
}
