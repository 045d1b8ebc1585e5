/*
 * Connects the app's ChatClient layer to the Tencent IM SDK through the TIMManager singleton.
 * loginAsync fetches a token and an optional encrypted app id from the backend on a background
 * task, then calls setTIMInit and loginImpl in that order, because the SDK must be initialised
 * before login. The userLogin flag tracks the session and is mirrored into CoreKit. Outgoing text,
 * image and custom messages go through C2C conversations, and send results are reported by message
 * id. Incoming messages are converted for the receive observer, and custom C2C payloads go to the
 * spare listener.
 */
package com.quavovo.tim;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatClient;
import com.chat.kit.file.QImageKoDo;
import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.UMessage;
import com.chat.kit.session.emoji.StickerManager;
import com.ralberen.CoreKit;
import com.ralberen.common.util.AgoraTokenCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageUpdateListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.tim.session.compat.TIMCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cloud.CloudStorage;
import org.prisavex.framework.rtm.OnSpareListener;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

/**
 * Registers itself as connection, user-status, message and message-update listener in setTIMInit,
 * so the callbacks below only fire after the SDK has been initialised.
 */
public class TIMChatEngine extends ChatClient implements TIMUserStatusListener, TIMConnListener, TIMMessageListener, TIMMessageUpdateListener {
    /** Default TIM SDK app id (placeholder), used until the server supplies one. */
    private static final int TIM_SDK_APPID = 0;

    final String TAG = "TIMChat";
    /**
     * Makes initUI and unInitUI act once per pairing, so repeated calls only log.
     */
    private boolean mInitUI = false;

    /**
     * Created in initUI and disposed in unInitUI, so getFileKoDo returns null before initUI and
     * after unInitUI.
     */
    private CloudStorage fileKoDo;

    /**
     * The getInstance result is discarded; SDK initialisation waits until loginAsync knows the app
     * id.
     */
    public TIMChatEngine() {
        TIMManager.getInstance();
    }

    @Override
    public CloudStorage getFileKoDo() {
        return fileKoDo;
    }

    /**
     * Sets up stickers and the image storage together; a second call without unInitUI in between
     * changes nothing.
     */
    @Override
    public void initUI() {
       L.i(TAG, "initUI");
        if (!mInitUI) {
            mInitUI = true;
            StickerManager.getInstance().init();
            if (fileKoDo == null) {
                fileKoDo = new QImageKoDo(CoreKit.getContext());
            }
        }

    }

    /**
     * Releases what initUI created and clears the flag so a later initUI rebuilds the storage
     * object.
     */
    @Override
    public void unInitUI() {
        L.i(TAG, "unInitUI");
        if (mInitUI) {
            if (fileKoDo != null) {
                fileKoDo.dispose();
                fileKoDo = null;
            }
            StickerManager.unInit();
            mInitUI = false;
        }
    }

    /**
     * Replaced only when the server's appid decrypts to a parsable integer; on a parse failure the
     * previous value, default or earlier, is kept.
     */
    private int mTIMAppId = TIM_SDK_APPID;
    private String mNickName;
    private String mAvatorUrl;
    private boolean timInit = false;
    /**
     * Set true only by a successful login callback and cleared by logout, dispose, forced offline
     * and signature expiry; loginAsync and isOnline read it.
     */
    private boolean userLogin = Boolean.FALSE;
    /**
     * Runs only while timInit is false, so later app ids are ignored until dispose resets the
     * flag. The log level is 3 in debug builds and 0 otherwise. If the native library throws
     * UnsatisfiedLinkError, timInit stays false and the next call tries again.
     */
    private void setTIMInit(int appId) {
        L.i(TAG, "setTIMInit->", appId);
        if (!timInit) {

            int logLevel = CoreKit.isDebug() ? 3 : 0;

            TIMSdkConfig config = new TIMSdkConfig(appId).enableLogPrint(false).setLogLevel(logLevel);

            TIMManager.getInstance().init(CoreKit.getContext(), config);
            TIMUserConfig userConfig = new TIMUserConfig();
            userConfig.setConnectionListener(this);
            userConfig.setUserStatusListener(this);

            userConfig.disableAutoReport(false);
            // A second config is built from the first with read receipts enabled, and only this
            // copy is handed to setUserConfig.
            userConfig = new TIMUserConfig(userConfig).enableReadReceipt(true);

            try {
                TIMManager.getInstance().setUserConfig(userConfig);
                TIMManager.getInstance().addMessageListener(this);
                TIMManager.getInstance().addMessageUpdateListener(this);
                // Records the SDK version and the app id in use, for example "TIM( <version>
                // ,appId:1400 )" when the id is 1400.
                CoreKit.setTimAgent(StringCompat.string("TIM( ", TIMManager.getInstance().getVersion(), " ,appId:", appId, " )"));
                timInit = true;
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
            }

        }

    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // dispose clears timInit so the next loginAsync can initialise the SDK again, possibly
        // with a different app id. userLogin is cleared as well, since unInit ends the session.
        if (TIMManager.getInstance() != null) {
            TIMManager.getInstance().removeMessageListener(this);
            TIMManager.getInstance().removeMessageUpdateListener(this);
            TIMManager.getInstance().unInit();
            timInit = false;
            userLogin = Boolean.FALSE;
            CoreKit.setTimLogin(false);
        }

    }

    /**
     * The flag is cleared only in the SDK callback, whichever of the two fires, so isOnline stays
     * true until the SDK answers. The logout event is counted only when the user flag is set.
     * unInitUI runs even when nobody was logged in, and it releases UI resources without
     * uninitialising the SDK.
     */
    @Override
    public void logout(boolean user) {
        L.i(TAG, "logout->user=", user);
        if (userLogin) {
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "logout-->onSuccess");
                    userLogin = Boolean.FALSE;
                    CoreKit.setTimLogin(false);
                }

                @Override
                public void onError(int errCode, String errInfo) {
                    L.i(TAG, "logout-->onError");
                    userLogin = Boolean.FALSE;
                    CoreKit.setTimLogin(false);
                }
            });
            if (user)
                ALSCompat.reportEvent(LogEventCompat.buildCount("user", "logoutTim", null));
        }

        unInitUI();
    }

    /**
     * The name and avatar are always stored. They are pushed at once only when the SDK is
     * initialised and has a login user; otherwise loginImpl pushes them after a successful login
     * if the name is non-empty.
     */
    @Override
    public void setNickName(String nickName, String url) {
        L.i(TAG, "setNickName");
        mNickName = nickName;
        mAvatorUrl = url;
        if (timInit && TIMManager.getInstance().getLoginUser() != null)
            updateUserInfo();
    }

    /**
     * Returns at once when already logged in. The posted task only proceeds after an HTTP success,
     * an errcode of 200 and a non-null data object. A null body or missing errcode throws inside
     * the task and is caught by the outer catch.
     */
    @Override
    public void loginAsync() {
        L.i(TAG, StringCompat.string("loginAsyn-->State:",userLogin));
        if(userLogin) return;
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<JSONObject> response = Lite.api.tokenTimSdk(AccountCompat.getAccount());
                    if (response.isSuccessful()) {
                        JSONObject object = response.body();
                        if (object.getInteger("errcode") == 200) {
                            JSONObject item = object.getJSONObject("data");
                            if (item != null) {
                                String token = item.getString("token");
                                // Both branches call setTIMInit with the current id. Because
                                // setTIMInit only acts once, a new id from the server takes effect
                                // only after dispose.
                                if (item.containsKey("appid")) {
                                    String appId = item.getString("appid");
                                    String appid_dncrypt = AgoraTokenCompat.decrypt(appId);
                                    try {
                                        int _appid = Integer.parseInt(appid_dncrypt);
                                        mTIMAppId = _appid;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    setTIMInit(mTIMAppId);
                                } else {
                                    setTIMInit(mTIMAppId);
                                }

                                // With an empty token the SDK is still initialised, but no login
                                // is attempted.
                                if (!TextUtils.isEmpty(token))
                                    loginImpl(AccountCompat.getAccount(), token);

                               L.i(TAG, "token =1", ",appId=", mTIMAppId);

                            }

                        }
                    } else {
                       L.i(TAG, "token =0");

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

    }

    @Override
    public boolean isOnline() {
        return userLogin;
    }

    /**
     * onUserSigExpired clears userLogin before calling this, so loginAsync does not return early
     * and fetches a fresh token.
     */
    void updateTokenLoginAsyn() {
       L.i(TAG, "updateTokenLoginAsyn");
        loginAsync();
    }

    private final int MAX_LOGIN_COUNT = 3;
    /**
     * Counts login attempts for one token. The first call makes it 1, and each failure below 3
     * retries: 1 fail → retry → 2 fail → retry → 3 fail → stop, so three attempts in total. A
     * success resets it to 0.
     */
    private AtomicInteger mLoginCount = new AtomicInteger(0);

    /**
     * Increments before calling the SDK so the failure callback compares against the attempt just
     * made.
     */
    void loginImpl(final String account, final String token) {
       L.i(TAG, "loginImpl->", account);

        mLoginCount.incrementAndGet();
        TIMManager.getInstance().login(account, token, new TIMCallBack() {
            @Override
            public void onSuccess() {

                userLogin = Boolean.TRUE;
                CoreKit.setTimLogin(true);
               L.i(TAG, "login succ");

                if (!TextUtils.isEmpty(mNickName))
                    updateUserInfo();
                mLoginCount.set(0);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                String error = StringCompat.string("login failed. code: ", errCode, " errmsg: ", errInfo);
                Lite.reportEvent(LogEventCompat.buildError("TimError", error));
               L.i(TAG, error);
                userLogin = Boolean.FALSE;
                CoreKit.setTimLogin(false);

                // Retries immediately with the same token, with no delay between attempts.
                if (mLoginCount.get() < MAX_LOGIN_COUNT) {
                    reLoginImpl(account, token);
                }

            }
        });

    }

    private void reLoginImpl(final String account, final String token) {
        loginImpl(account, token);
    }

    /**
     * Sends nickname and avatar together under the SDK's profile keys; whatever values are stored,
     * including null, go into the map.
     */
    private void updateUserInfo() {
       L.i(TAG, "updateUserInfo");
        TIMFriendshipManager im = TIMFriendshipManager.getInstance();
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("Tag_Profile_IM_Nick", mNickName); //昵称
        profileMap.put("Tag_Profile_IM_Image", mAvatorUrl);

        im.modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onSuccess() {
               L.i(TAG, "modifySelfProfile success");

            }

            @Override
            public void onError(int errCode, String errInfo) {
               L.i(TAG, "modifySelfProfile failed: " + errCode + " desc" + errInfo);

            }

        });
    }

    /**
     * Reuses the SDK message when the UMessage already wraps one. Type 1 puts the body in as text
     * and type 3 as an image path. Any other type yields a message with no elements, and a failed
     * addElement yields null.
     */
    TIMMessage buildTIMMessage(UMessage message) {

        int typeMessage = message.getType();

        Object object = message.getObjMessage();
        if (object != null && object instanceof TIMMessage) {
            return (TIMMessage) object;
        }

        TIMMessage message1 = new TIMMessage();
        TIMElem elem = null;

        // 1: text, 3: image
        if (typeMessage == 1) {
            elem = new TIMTextElem();
            ((TIMTextElem) elem).setText(message.getBody());
            if (message1.addElement(elem) != 0) {
                L.i(TAG, "addElement failed");
                return null;
            }
        } else if (typeMessage == 3) {
            elem = new TIMImageElem();
            ((TIMImageElem) elem).setPath(message.getBody());
            if (message1.addElement(elem) != 0) {
                L.i(TAG, "addElement failed");
                return null;
            }
        }

        return message1;
    }

    /**
     * The conversation peer is taken from the message's from field. The result is reported under
     * the UMessage id. On success the send-tips observer, if set, receives a one-element list
     * holding the original UMessage.
     */
    @Override
    public void sendP2PMessage(final UMessage _msg) {
        final String peer = _msg.getFrom();
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);

        TIMMessage message = buildTIMMessage(_msg);
final String _messageId = _msg.getMsgId();
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            final String mMsgId = _messageId;
            @Override
            public void onError(int code, String desc) {
                String error = StringCompat.string("send message failed. code: ", code, " errmsg: ", desc, " peer:", peer);
                Lite.reportEvent(LogEventCompat.buildError("TimError", error));
                onMessageSendStatus(mMsgId, false);
            }


            @Override
            public void onSuccess(TIMMessage msg) {
               L.i(TAG, "SendMsg ok");
                onMessageSendStatus(mMsgId, true);
                OnEventListener<List<UMessage>> onEventListener = getObserveSendMessageTips();

                if (onEventListener != null) {

                    List<UMessage> list = new ArrayList<>();
                    list.add(_msg);

                    onEventListener.onEvent(list);
                }

            }
        });

    }


    /**
     * Sent with sendOnlineMessage, and its results are only logged, never passed to
     * onMessageSendStatus.
     */
    @Override
    public void sendCustomMessage(final String aid, byte[] data) {
        TIMCustomElem elem = new TIMCustomElem();       //自定义

        elem.setData(data);

        final TIMMessage message = new TIMMessage();

        message.addElement(elem);

       L.i(TAG, StringCompat.string("sendCustomMessage-aid>",aid,",mid=",message.getMsgId()));

      final String aid_new = aid;
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, aid_new);
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
               L.i(TAG, StringCompat.string("sendCustomMessage-onError:","code=",i," ,error=",s));
            }


            @Override
            public void onSuccess(TIMMessage message) {
               L.i(TAG, StringCompat.string("sendCustomMessage-onSuccess=",message.getMsgId()));
            }
        });

    }

    /**
     * Ignores empty or null ids, so messages without an id never reach the send listeners.
     */
    @Override
    public void onMessageSendStatus(String msgId, boolean status) {
        if (!TextUtils.isEmpty(msgId)) {
            notifyOnSendMessageListener(msgId, status, true);
        }
    }


    @Override
    public void importMessage(UMessage message) {

    }

    @Override
    public void deleteChattingHistory(IMMessage message) {

    }
    /**
     * Counts the login event only when the session is already marked logged in, so connections
     * made before the login callback are not counted.
     */
    @Override
    public void onConnected() {
       L.i(TAG, "onConnected");
        if (userLogin)
            ALSCompat.reportEvent(LogEventCompat.buildCount("user", "loginTim", null));
    }


    private boolean errorAutoTask = false;
    @Override
    public void onDisconnected(int code, String desc) {
       L.i(TAG, "onDisconnected");
        errorAutoTask = true;

    }

    @Override
    public void onWifiNeedAuth(String name) {
       L.i(TAG, "onWifiNeedAuth");
    }

    /**
     * Clears the session and reports a logout, but starts no new login, unlike onUserSigExpired.
     */
    @Override
    public void onForceOffline() {
       L.i(TAG,"onForceOffline");
        userLogin = Boolean.FALSE;
        CoreKit.setTimLogin(false);
        ALSCompat.reportEvent(LogEventCompat.buildCount("user", "logoutTim", null));
    }

    /**
     * Clears the flag first so that updateTokenLoginAsyn gets past the userLogin check in
     * loginAsync.
     */
    @Override
    public void onUserSigExpired() {
       L.i(TAG,"onUserSigExpired");
        userLogin = false;
        updateTokenLoginAsyn();
    }

    /**
     * Posts the read-marking to the UI thread and marks the C2C conversation with the given peer;
     * failures and successes are only logged.
     */
    void setReadMessageImpl(final String from) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, from).setReadMessage(null, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                       L.ii(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);

                    }

                    @Override
                    public void onSuccess() {
                       L.ii(TAG, StringCompat.string(from," setReadMessage succ"));
                    }
                });

            }
        });


    }


    /**
     * Converts the whole batch first and hands it to the receive observer on the UI thread when
     * the observer is set and the converted list is non-empty. Custom elements are then scanned
     * separately: for each one in a C2C conversation, the sender's conversation is marked read and
     * non-null data goes to the spare listener. A message with several custom elements triggers
     * read-marking once per element.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
       L.i(TAG, "onNewMessages");
        final List<UMessage> _newList = TIMCompat.inIMMessage(list);
        if (getObserveReceiveMessageTips() != null&&(!_newList.isEmpty())) {
            final Runnable o = new Runnable() {
                @Override
                public void run() {
                    getObserveReceiveMessageTips().onEvent(_newList);
                }
            };

           Lite.task.ui(o);
        }

        if (list != null) {

            for (TIMMessage msg : list) {
                String sender = msg.getSender();

                TIMConversation conversation = msg.getConversation();
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);


                    //获取当前元素的类型
                    TIMElemType elemType = elem.getType();
                   L.i(TAG, StringCompat.string("getType>", elemType));
                    if (elemType == TIMElemType.Custom && conversation != null && conversation.getType() == TIMConversationType.C2C) {

                        byte[] data = ((TIMCustomElem) elem).getData();

                        setReadMessageImpl(sender);
                        OnSpareListener spareListener = getSpareListener();
                        if (data != null && spareListener != null) {

                            spareListener.onSpareMessage(sender, data);
                        }

                    }


                }
            }


        }

        return false;
    }

    /**
     * Update notifications are only logged; nothing is forwarded.
     */
    @Override
    public boolean onMessagesUpdate(List<TIMMessage> list) {
       L.i(TAG, "onMessagesUpdate");
        return false;
    }

}
