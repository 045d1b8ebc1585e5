// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMManager): init, login with a user signature, listeners, conversations.
package com.tencent.imsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept but never called in this stub, while the IM SDK notifies these listeners of changed
     * messages.
     */
    private final List<TIMMessageUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private int sdkAppId;
    private boolean inited;
    TIMUserConfig userConfig = new TIMUserConfig();
    volatile String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Another client in this process, as on a second device; the app uses getInstance(). */
    public TIMManager() {
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkAppId = config.getSdkAppId();
        inited = true;
        return true;
    }

    public int unInit() {
        if (loginUser != null) {
            TIMCloud.logout(this, null);
        }
        messageListeners.clear();
        updateListeners.clear();
        inited = false;
        return 0;
    }

    boolean isInited() {
        return inited;
    }

    int getSdkAppId() {
        return sdkAppId;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config != null ? config : new TIMUserConfig();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addMessageUpdateListener(TIMMessageUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeMessageUpdateListener(TIMMessageUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /** Called on the main thread; a listener returning true keeps the messages from the later ones. */
    void dispatchNewMessages(List<TIMMessage> msgs) {
        for (TIMMessageListener listener : messageListeners) {
            if (listener.onNewMessages(msgs)) {
                break;
            }
        }
    }

    public String getVersion() {
        // A fixed string, while the IM SDK reports the version of the library actually loaded.
        return "4.4.627 (stand-in)";
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        TIMCloud.login(this, identifier, userSig, callBack);
    }

    public void logout(TIMCallBack callBack) {
        TIMCloud.logout(this, callBack);
    }

    /** Null while nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(this, type, peer);
    }
}
