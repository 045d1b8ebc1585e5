// Stand-in for Tencent's IM servers: user signatures, who is online, routing of C2C messages, image upload, each user's history.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TIMCloud {
    static final int ERR_FILE_NOT_FOUND = 6004;
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SVR_MSG_INVALID_ID = 20003;
    static final int ERR_USERSIG_INVALID = 70003;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Set<String>> userSigs = new HashMap<>();
    private static final Map<String, TIMManager> online = new HashMap<>();
    /** identifier -> peer -> messages, oldest first (the history each user's device keeps). */
    private static final Map<String, Map<String, List<TIMMessage>>> history = new HashMap<>();
    /** Messages for a user who was offline, handed over at the next login. */
    private static final Map<String, List<TIMMessage>> pending = new HashMap<>();
    private static final Map<String, Map<String, Object>> profiles = new HashMap<>();

    private TIMCloud() {
    }

    /** Issues a user signature of the IM app sdkAppId for identifier (the app's server does this with the app's IM secret). */
    public static synchronized String issueUserSig(int sdkAppId, String identifier) {
        // The signature is random and is accepted only because it is recorded in userSigs; unlike
        // a real UserSig, it never expires.
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sig = new StringBuilder();
        for (byte b : bytes) {
            sig.append(String.format("%02x", b));
        }
        Set<String> sigs = userSigs.get(identifier);
        if (sigs == null) {
            sigs = new HashSet<>();
            userSigs.put(identifier, sigs);
        }
        sigs.add(sdkAppId + ":" + sig);
        return sig.toString();
    }

    private static void ui(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) {
            ui(new Runnable() {
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    private static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        if (cb != null) {
            ui(new Runnable() {
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    private static <T> void succeed(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) {
            ui(new Runnable() {
                public void run() {
                    cb.onSuccess(value);
                }
            });
        }
    }

    private static void succeed(final TIMCallBack cb) {
        if (cb != null) {
            ui(new Runnable() {
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    static void login(final TIMManager manager, String identifier, String userSig, TIMCallBack cb) {
        if (!manager.isInited()) {
            fail(cb, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        final List<TIMMessage> waiting;
        final TIMManager kicked;
        synchronized (TIMCloud.class) {
            Set<String> sigs = userSigs.get(identifier);
            if (identifier == null || identifier.isEmpty() || sigs == null || !sigs.contains(manager.getSdkAppId() + ":" + userSig)) {
                fail(cb, ERR_USERSIG_INVALID, "usersig invalid for " + identifier);
                return;
            }
            TIMManager before = online.put(identifier, manager);
            kicked = before != manager ? before : null;
            if (kicked != null) {
                kicked.loginUser = null;
            }
            if (manager.loginUser != null && !identifier.equals(manager.loginUser)) {
                online.remove(manager.loginUser);
            }
            manager.loginUser = identifier;
            waiting = pending.remove(identifier);
        }
        if (kicked != null && kicked.userConfig.userStatusListener != null) {
            final TIMUserStatusListener listener = kicked.userConfig.userStatusListener;
            ui(new Runnable() {
                public void run() {
                    listener.onForceOffline();
                }
            });
        }
        succeed(cb);
        final TIMConnListener connListener = manager.userConfig.connListener;
        if (connListener != null) {
            ui(new Runnable() {
                public void run() {
                    connListener.onConnected();
                }
            });
        }
        if (waiting != null) {
            deliver(manager, waiting);
        }
    }

    static void logout(TIMManager manager, TIMCallBack cb) {
        synchronized (TIMCloud.class) {
            String user = manager.loginUser;
            if (user != null && online.get(user) == manager) {
                online.remove(user);
            }
            manager.loginUser = null;
        }
        succeed(cb);
    }

    static void modifyProfile(TIMManager manager, Map<String, Object> profile, TIMCallBack cb) {
        synchronized (TIMCloud.class) {
            String user = manager.loginUser;
            if (user == null) {
                fail(cb, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!profiles.containsKey(user)) {
                profiles.put(user, new HashMap<String, Object>());
            }
            profiles.get(user).putAll(profile);
        }
        succeed(cb);
    }

    private static List<TIMMessage> historyOf(String user, String peer) {
        Map<String, List<TIMMessage>> peers = history.get(user);
        if (peers == null) {
            peers = new HashMap<>();
            history.put(user, peers);
        }
        List<TIMMessage> list = peers.get(peer);
        if (list == null) {
            list = new ArrayList<>();
            peers.put(peer, list);
        }
        return list;
    }

    /** Stores the images of the message's image elements and fills in their image lists. */
    private static String upload(TIMMessage msg) {
        for (TIMElem elem : msg.elements()) {
            if (elem instanceof TIMImageElem && ((TIMImageElem) elem).getImageList().isEmpty()) {
                TIMImageElem image = (TIMImageElem) elem;
                File file = image.getPath() == null ? null : new File(image.getPath());
                if (file == null || !file.isFile()) {
                    return "file not found: " + image.getPath();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                File dir = new File(System.getProperty("java.io.tmpdir"), "tim-cloud");
                String name = file.getName();
                File stored = new File(dir, msg.getMsgId() + name.substring(Math.max(0, name.lastIndexOf('.'))));
                try {
                    dir.mkdirs();
                    Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    return "upload failed: " + e.getMessage();
                }
                String url = Uri.fromFile(stored).toString();
                ArrayList<TIMImage> list = new ArrayList<>();
                // All three types share one URL and the original's bounds here, while the IM
                // service gives the thumb and large types scaled-down images of their own.
                for (TIMImageType type : TIMImageType.values()) {
                    list.add(new TIMImage(type, url, Math.max(0, options.outWidth), Math.max(0, options.outHeight)));
                }
                image.setImageList(list);
            }
        }
        return null;
    }

    static void send(TIMConversation conversation, final TIMMessage msg, boolean keep, TIMValueCallBack<TIMMessage> cb) {
        TIMManager manager = conversation.getManager();
        String from = manager.loginUser;
        String to = conversation.getPeer();
        if (from == null) {
            fail(cb, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (msg == null || msg.getElementCount() == 0 || conversation.getType() != TIMConversationType.C2C) {
            fail(cb, ERR_INVALID_PARAMETERS, "invalid message or conversation");
            return;
        }
        msg.sender = from;
        msg.self = true;
        msg.conversation = conversation;
        msg.status = TIMMessageStatus.Sending;
        TIMManager receiver;
        TIMMessage copy;
        synchronized (TIMCloud.class) {
            List<TIMMessage> mine = historyOf(from, to);
            if (keep && !mine.contains(msg)) {
                mine.add(msg);
            }
            String error = upload(msg);
            if (error != null || !userSigs.containsKey(to)) {
                msg.status = TIMMessageStatus.SendFail;
                fail(cb, error != null ? ERR_FILE_NOT_FOUND : ERR_SVR_MSG_INVALID_ID,
                        error != null ? error : "unknown account " + to);
                return;
            }
            msg.status = TIMMessageStatus.SendSucc;
            receiver = online.get(to);
            copy = msg.copyForReceiver();
            if (keep) {
                historyOf(to, from).add(copy);
                if (receiver == null) {
                    if (!pending.containsKey(to)) {
                        pending.put(to, new ArrayList<TIMMessage>());
                    }
                    pending.get(to).add(copy);
                }
            }
        }
        succeed(cb, msg);
        if (receiver != null) {
            deliver(receiver, Collections.singletonList(copy));
        }
    }

    private static void deliver(final TIMManager receiver, final List<TIMMessage> msgs) {
        for (TIMMessage m : msgs) {
            m.conversation = receiver.getConversation(TIMConversationType.C2C, m.getSender());
        }
        ui(new Runnable() {
            public void run() {
                receiver.dispatchNewMessages(new ArrayList<>(msgs));
            }
        });
    }

    /**
     * Nothing is marked read here: msg is ignored and the call succeeds whenever someone is logged
     * in, while the IM SDK updates the conversation's unread state.
     */
    static void setRead(TIMConversation conversation, TIMMessage msg, TIMCallBack cb) {
        if (conversation.getManager().loginUser == null) {
            fail(cb, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        succeed(cb);
    }

    public static void localMessages(TIMConversation conversation, int count, TIMMessage lastMsg,
                                     TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (TIMCloud.class) {
            String user = conversation.getManager().loginUser;
            if (user == null) {
                fail(cb, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<TIMMessage> list = historyOf(user, conversation.getPeer());
            int end = list.size();
            if (lastMsg != null) {
                end = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getMsgId().equals(lastMsg.getMsgId())) {
                        end = i;
                        break;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                TIMMessage m = list.get(i);
                if (m.conversation == null) {
                    m.conversation = conversation;
                }
                page.add(m);
            }
        }
        succeed(cb, page);
    }
}
