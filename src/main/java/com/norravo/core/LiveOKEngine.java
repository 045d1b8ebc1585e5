/*
 * Abstract base for the live-session engine. It holds the shared session state: account, uid,
 * channel id and key, user count and session id. It also routes incoming message JSON either to
 * registered observers or to type-specific abstract handlers. Subclasses supply the actual login,
 * call, channel and messaging operations, and call callMessageObserverImpl when a message arrives.
 * The token callback is stored weakly, so a caller must keep its own reference until callVoucher
 * fires.
 */
package com.norravo.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.kernel.util.L;
import com.ralberen.model.Account;
import com.ralberen.okface.entity.AttendClassEntity;
import com.norravo.entity.RTSMessage;
import org.prisavex.framework.rtm.OnCallRouteListener;
import org.prisavex.framework.rtm.OnChannelJoinListener;
import com.norravo.observer.MessageObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK封装
 */

public abstract class LiveOKEngine implements OKEngine {

    /**
     * Starts at 1 until setChannelUserNumResult stores a queried count.
     */
    private int channelUserNumResult = 1;//频道人数
    private String channelID;
    private String channelKey;
    private String liveEduUser;
    private String liveEduKey;

    //消息通道
    private java.util.List<MessageObserver> messageObservers = new ArrayList<>();
    //视频管理接口
    protected OnCallRouteListener callObserver;
    //音视频channel管理接口
    protected OnChannelJoinListener channelJoinObserver;
    //用户
    protected Account mAccount;
    //日志
    private static boolean LOG_INFO = true;
    /**
     * d logs through the same L.i call as i and differs only in its flag, so both produce
     * info-level output.
     */
    private static boolean LOG_DEBUG = true;
    private static String LOG_TAG = "RTSEngine";
    public static void i(String msg) {
        if (LOG_INFO) {
            L.i(LOG_TAG, msg);
        }
    }

    public static void d(String msg) {
        if (LOG_DEBUG) {
            L.i(LOG_TAG, msg);
        }
    }

    /**
     * The tag is static, so changing it affects logging for every engine instance.
     */
    public static void setLogTag(String _tag) {
        LOG_TAG = _tag;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    private String rtsSessionId;
    //voucher回调
    private WeakReference<TokenCall> weakTokenCall = new WeakReference<TokenCall>(null);

    /**
     * In this base class, the only effect is storing the callback; the channel name and type are
     * unused here.
     */
    public void makeDynamicKey(String _channelName, int type, TokenCall _call) {
        setTokenCall(_call);
    }

    /**
     * A null callback clears the existing weak reference instead of replacing it, so tokenCall
     * then returns null.
     */
    protected void setTokenCall(TokenCall _call) {
        if (_call != null) {
            weakTokenCall = new WeakReference<TokenCall>(_call);
        } else {
            weakTokenCall.clear();
        }
    }

    /**
     * Returns null once the callback has been garbage-collected or cleared, so callers must check
     * before invoking it.
     */
    protected TokenCall tokenCall() {
        return weakTokenCall != null ? weakTokenCall.get() : null;
    }

    //消息通知
    public final void addMessageObserver(MessageObserver observer) {
        // The indexOf check, which uses equals, stops the same observer from being registered
        // twice.
        if (messageObservers.indexOf(observer) == -1) {
            messageObservers.add(observer);
        }
    }

    //消息通知
    public final void removeMessageObserver(MessageObserver observer) {
        if (messageObservers.indexOf(observer) != -1) {
            messageObservers.remove(observer);
        }
    }

    //通知
    protected void callMessageObserverImpl(String _fromAccount, String msgJSON, long time) {
        // The snapshot lets an observer add or remove observers during dispatch without disturbing
        // the loop.
        List<MessageObserver> _copy = new ArrayList<>(messageObservers);
        // Empty or null JSON is ignored, and any parse or handler exception is printed rather than
        // propagated.
        if (!TextUtils.isEmpty(msgJSON)) {
            try {
                RTSMessage _message = JSON.parseObject(msgJSON, RTSMessage.class);
                if (_message != null) {
                    // Type 6 messages go only to observers and never reach the abstract handlers.
                    // If no observer returns true, the message is dropped.
                    if (_message.getType() == 6) {
                        // 交给观察者处理，第一个返回true的观察者消费该消息
                        for (MessageObserver _call : _copy) {
                            if (_call.onEvent(_fromAccount, _message)) break;
                        }
                        return;
                    }
                    // Types 1, 8 and 5 go to their handlers; any other type is silently ignored.
                    // Only the ping handler receives the time.
                    if (_message.getType() == 1) {
                        receiveChatMessage(_fromAccount, _message);
                    } else if (_message.getType() == 8) {
                        receivePingMessage(_fromAccount, _message, time);   //ping包
                    } else if (_message.getType() == 5) {
                        receiveControlMessage(_fromAccount, _message);      //控制协议包
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected abstract void receiveChatMessage(String _fromAccount, RTSMessage message);

    protected abstract void receiveControlMessage(String _fromAccount, RTSMessage message);

    protected abstract void receivePingMessage(String _fromAccount, RTSMessage message, long time);

    /**
     * Declared for subclasses, but the dispatch above never calls it.
     */
    protected  abstract void receiveMessage(String _fromAccount, String msgJSON, long time) ;


    //设置用户账号
    public void setAccount(Account _account) {
        mAccount = _account;
        L.i(getLogTag(), "setAccount");
    }

    //用户账号名称
    public String getAccount() {
        // The account name returned is the account's mobile number, or null before setAccount is
        // called.
        return mAccount != null ? mAccount.getMobile() : null;
    }

    public String getRtsSessionId() {
        return rtsSessionId;
    }

    public void setRtsSessionId(String rtsSessionId) {
        this.rtsSessionId = rtsSessionId;
    }

    //设置视频回调
    public void setCallObserver(OnCallRouteListener callObserver) {
        this.callObserver = callObserver;
    }

    //设置channel回调
    public void setChannelJoinObserver(OnChannelJoinListener channelJoinObserver) {
        this.channelJoinObserver = channelJoinObserver;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量
    ///////////////////////////////////////////////////////////////////////////
    private int mUid = 0;
    /**
     * 获取用户Uid
     *
     * @return
     */
    public int getUid() {
        return mUid;
    }

    /**
     * 设置用户Uid
     */
    protected void setUid(int mUid) {
        this.mUid = mUid;
    }

    //channel密钥
    public String getChannelKey() {
        return channelKey;
    }

    //chanel密钥
    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    //channel人数
    public int getChannelUserNumResult() {
        return channelUserNumResult;
    }

    public void setChannelUserNumResult(int channelUserNumResult) {
        this.channelUserNumResult = channelUserNumResult;
    }

    //频道ID
    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getLiveEduUser() {
        return liveEduUser;
    }

    public void setLiveEduUser(String liveEduUser) {
        this.liveEduUser = liveEduUser;
    }

    public String getLiveEduKey() {
        return liveEduKey;
    }

    public void setLiveEduKey(String liveEduKey) {
        this.liveEduKey = liveEduKey;
    }

    /**
     * 发送p2p消息
     *
     * @param target
     * @param content
     * @param uid
     */
    public abstract void sendP2PMessage(String target, String content, String uid);

    /**
     * callRTS 请求
     *
     * @param url
     * @param content
     * @param imId
     */
    public abstract void callRTS(String url, String content, String imId);

    /**
     * 同意或者接收携带消息到本地
     *
     * @param chanellId
     * @param toId
     */
    public abstract void acceptCallRTS(String chanellId, String toId);

    /**
     * 拒绝或者断开连接
     *
     * @param chanellId
     * @param imId
     * @param toId
     */
    public abstract void rejectCallRTS(String chanellId, String imId, String toId);

    /**
     * 断开连接
     *
     * @param chanellId
     */
    public abstract void channelLeaveCallRTS(String chanellId);

    /**
     * 断开连接
     *
     * @param chanellId
     * @param toId
     */
    public abstract void channelInviteEndCallRTS(String chanellId, String toId);


    /**
     * channel 信息
     * @param channelid
     */
    public abstract void channelJoinRTS(String channelid);

    /**
     * channel 断开
     * @param channelid
     */
    public abstract void channelLeaveRTS(String channelid);

    /**
     * 频道消息
     *
     * @param channelId
     * @param toId
     */
    public abstract void sendChannelMessage(String channelId, String toId);

    /**
     * 获取频道人数
     *
     * @param channelId
     */
    public abstract void channelQueryUser(String channelId);

    /**
     * 退出聊天
     */
    public abstract void end();

    /**
     * 是否已登录
     *
     * @return
     */
    public abstract boolean loggedIn();

    /**
     * 日志
     *
     * @param tag
     * @param message
     */
    public abstract void ouFileLog(String tag, String message);


    /**
     * 登录
     */
    public abstract void login(String userName, String passWord);

    /**
     * 频道注销
     */
    public abstract void logout();

    /**
     * 自动登录
     */
    public abstract void autoNimLogin();


    /**
     * 获取引擎
     *
     * @return
     */
    public abstract <T> T getEngine(Class<?> _class);


    /**
     * 涂鸦报告数据
     *
     * @param beanName
     * @param lessionNo
     * @param channelName
     * @param sendtime
     */
    public abstract void reportLiveAudioChat(String beanName,
                                             String lessionNo, long channelName, long sendtime);

    /**
     * 启动RTS会话
     */
    public abstract void startRTSSession(Context activityContext, AttendClassEntity liveEntity);

    /**
     * 启动P2P会话
     */
    public abstract void startP2PSession(Context activityContext, AttendClassEntity liveEntity);

    /**
     * 账号名称
     */
    public abstract String getAccountName();
}
