/*
 * Wraps the Agora RTM SDK to sign an account in, exchange peer and channel text messages, and run
 * call invitations, with a spare route that carries call signals as custom IM messages through
 * IMFactoryCompat. Login runs in stages: install registers the log file and network listener,
 * loginAsync starts a token task on its own thread, callVoucher creates the client once and logs
 * in, and onConnectionStateChanged sets the online flags. Incoming invitations are stored by
 * channel id, checked against the current call and a channel member count, and then shown through
 * LiveCompat.incomingSession or refused. The atomic flags, the per-channel invitation maps,
 * mRtmChannel and the channel id kept by the base class are shared by all of these paths.
 */
package com.cytetor.rtm;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.IMFactoryCompat;
import com.cytetor.live.R;
import com.cytetor.live.presenter.LivePresenter;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.conf.AgoraConfig;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.cytetor.rtc.task.RtmTokenTask;
import com.cytetor.rtc.util.CallRecordCompat;
import com.cytetor.rtm.spare.SpareResult;
import com.ralberen.CoreKit;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.logger.LogKit;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.CallLiveResult;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.rtm.OnTokenListener;
import org.prisavex.framework.util.StringCompat;

/**
 * Acts as its own token callback, SDK client listener and network listener, so token results,
 * connection changes, peer messages and connectivity changes all land on this one instance;
 * invitation and channel events go to the two helper listeners built in the constructor.
 */
public class AgoraRtmClient extends IRtmClient implements
        OnTokenListener,
        RtmClientListener,
        NetworkStatus.NStatusListener {

    /**
     * Token type used for login tasks; callVoucher creates the client and logs in only for 100,
     * and logout and several connection states set it back to 100.
     */
    private int tokenType = 100;

    private RtmClient mRtmClient;

    /**
     * Keyed by channel id; it is cleared at each login and logout and loses one entry in
     * rejectCallSession.
     */
    private Map<String, Integer> channelQueryUserNumMap = new HashMap<>();

    /**
     * Incoming invitations by channel id, added when one arrives and removed when it is refused,
     * canceled or fails; a second invitation on the same channel replaces the first, and accept
     * and refuse use whichever entry is there.
     */
    private Map<String, RemoteInvitation> channelRemoteInvitation = new HashMap<>();

    /**
     * Outgoing invitations by channel id, stored by callSession so endCallSession can cancel them
     * later; an entry goes away only when the SDK reports the cancellation.
     */
    private Map<String, LocalInvitation> channelLocalInvitation = new HashMap<>();

    /**
     * Call data per channel id; it loses a channel's entry on reject or join failure and is
     * cleared on logout and endSession.
     */
    private Map<String, RTSDataImpl> callTaskRtsData = new HashMap<>();

    /**
     * True only after onConnectionStateChanged reports a successful login; the login result
     * callback alone does not set it.
     */
    private AtomicBoolean mLogin = new AtomicBoolean(false);

    /**
     * Guards against overlapping logins: loginAsync refuses to start while this is true, and the
     * login callbacks and most connection states clear it.
     */
    private AtomicBoolean mLogging = new AtomicBoolean(false);

    private AtomicBoolean mChannelJoined = new AtomicBoolean(false);

    /**
     * Counts join attempts; getChannelJoined reports true while it is above zero, so a join that
     * has not answered yet still counts as joined until leaveChannel resets it.
     */
    private AtomicInteger mJoinChannelCount = new AtomicInteger(0);

    /**
     * Starts at 1, goes up once per login attempt in callVoucher and drops to 0 on login success
     * or resetLoginAsync; it is read only for logging.
     */
    private AtomicInteger mLoginCount = new AtomicInteger(1);

    private RtmClientListener mRtmClientListenerImpl;

    private RtmCallEventListenerImpl mRtmCallEventListenerImpl;

    private RtmChannelListenerImpl mRtmChannelListenerImpl;


    /**
     * The single channel object in use; joining replaces it and leaving sets it to null before the
     * old one is released.
     */
    private RtmChannel mRtmChannel;

    @Override
    public boolean isOnline() {
        return mLogin.get();
    }

    @Override
    public boolean isLogging() {
        return mLogging.get();
    }


    /**
     * Created on first use and scheduled on the UI thread CALL_UI_TIME_VALUE ms after an incoming
     * call is shown; logout cancels it.
     */
    private CallTimeAction mCallTimeAction = null;


    /**
     * Set when the connection enters state 4 for any reason other than 4 or 5; the next successful
     * login picks its report description from this flag and clears it.
     */
    private boolean errorAutoTask = Boolean.FALSE;


    /**
     * Removing the action before scheduling it restarts the timer instead of stacking it: two
     * calls shown 1000 ms apart fire the action once, 4000 ms after the second.
     */
    private void setupCallTimeAction() {
        if (mCallTimeAction == null) {
            mCallTimeAction = new CallTimeAction(this);
        }
        Lite.task.uiRemove(mCallTimeAction);
        Lite.task.uiTime(CALL_UI_TIME_VALUE, mCallTimeAction);
    }

    private void cancelCallTimeAction() {
        if (mCallTimeAction != null) {
            Lite.task.uiRemove(mCallTimeAction);
        }
    }

    /**
     * The client listener is this instance, while invitation and channel events get their own
     * listener objects that hold a reference back here.
     */
    public AgoraRtmClient() {
        setLogTag("RtmClient");
        mRtmClientListenerImpl = this;
        mRtmCallEventListenerImpl = new RtmCallEventListenerImpl(this);
        mRtmChannelListenerImpl = new RtmChannelListenerImpl(this);

    }

    /**
     * Set in install and read by setupLogger, so install has to run before the first callVoucher
     * creates the client or the field is still null when it is passed to the SDK.
     */
    private String RTM_LOG_FILE;

    @Override
    public void install() {
        log("install");
        RTM_LOG_FILE = LogKit
                .getInstance()
                .buildLogFile("rtm");
        if (LogFileClient.getInstance() != null) {
            LogFileClient
                    .getInstance()
                    .addFilterFile(RTM_LOG_FILE);
        }
        log("init");
        // From here on, connectivity changes call onNetworkStatus, which rearms the login timer.
        NetworkStatus.getInstance().addNStatusListener(this);
    }

    /**
     * Created on the first loginAsync; until then every setupTimer call below is skipped by its
     * null check.
     */
    private LoginAction mLoginAction;

    /**
     * Delay in milliseconds for the incoming-call timer, and also the retry delay onNetworkStatus
     * uses while a channel id is set.
     */
    private final int CALL_UI_TIME_VALUE = 4000;

    /**
     * Holds the day of the last successful login for log lines; logout empties it.
     */
    private String mLoginDate = "";

    /**
     * Set by reLoginAsync so that the next successful login sends account notification 12 to match
     * the 11 sent when the relogin began.
     */
    private boolean reLoginTask = false;

    /**
     * Any peer message that begins with this prefix is dropped before the end-call and heartbeat
     * handling.
     */
    private String filterSystem = "AgoraRTMLegacyEndcallCompatibleMessagePrefix";

    /**
     * Template whose {CID} is replaced with the current channel id, so channel "r1" gives
     * "AGORARTMUTALKEndCall_r1_EndByT", which onMessageReceived compares with the whole message.
     */
    private String RTM_END_CALL = "AGORARTMUTALKEndCall_{CID}_EndByT";

    private String RTM_END_CALL_START = "AGORARTMUTALKEndCall";

    /**
     * Returns true only when a token task was started; an empty account or a login in progress
     * returns false without side effects, and the token result continues in callVoucher on the
     * task's thread.
     */
    @Override
    public boolean loginAsync() {
        if (TextUtils.isEmpty(getAccount())) {
            return false;
        }
        if (mLogging.get()) {
            return false;
        }
        // Set before the task starts so a second call made while the token is still being fetched
        // returns false.
        mLogging.set(Boolean.TRUE);
        channelQueryUserNumMap.clear();
        setCallUiTimeOut(false);
        log("login");
        if (mLoginAction == null) {
            mLoginAction = new LoginAction(this);
        }
        // The task is built with this instance as its callback, so its result goes to callVoucher
        // with type 100 and no channel name.
        RtmTokenTask task = buildRtmTokenTask(tokenType, null);
        new Thread(task).start();
        return Boolean.TRUE;
    }


    @Override
    public void reLoginAsync() {
        logs("reLoginAsync ", mLoginDate, " count=", mLoginCount.get());
        reLoginTask = true;
        // Account listeners get notification 11 only when a login really started, not when one was
        // already running.
        if (loginAsync()) {
            AccountCompat.notifyListener(11);
        }
    }


    @Override
    public void resetLoginAsync() {
        // Only the SDK logout and the counter reset happen here; mLogin and mLogging are left as
        // they are.
        log("resetLoginAsync");
        if (mRtmClient != null) {
            mRtmClient.logout(null);
            mLoginCount.set(0);
        }
    }


    /**
     * Shared by login and makeTokenAsync; login passes a null channel name, while channel tokens
     * pass the channel the token is for.
     */
    RtmTokenTask buildRtmTokenTask(int _tokenType, String channelname) {
        RtmTokenTask task = new RtmTokenTask(_tokenType);
        task.setAccount(getAccount());
        task.setUid(getSgUid());
        task.setChannelname(channelname);
        task.setCallBack(this);
        return task;
    }

    @Override
    public void makeTokenAsync(String channelname, int _tokenType, OnTokenListener listener) {
        // The base call runs before the task thread starts, so anything it records is in place
        // before callVoucher can run.
        super.makeTokenAsync(channelname, _tokenType, listener);
        RtmTokenTask task = buildRtmTokenTask(_tokenType, channelname);
        new Thread(task).start();
    }


    /**
     * App id the client was created with; the client is built only once, so a different app id in
     * a later token result is only logged.
     */
    private String cacheAppId = null;

    /**
     * Points the SDK at RTM_LOG_FILE with a 20 * 1024 = 20480 size limit and deletes three old log
     * files from the storage path; it does nothing until the client exists.
     */
    private void setupLogger() {
        if (mRtmClient != null) {
            mRtmClient.setLogFile(RTM_LOG_FILE);
            mRtmClient.setLogFileSize(20 * 1024);
            mRtmClient.setLogFilter(15);
            String path = StorageUtil.getPath();
            File file = new File(path, "agorartm.log");
            if (file.exists()) {
                file.delete();
            }

            File file_1 = new File(path, "agorartm_1.log");
            if (file_1.exists()) {
                file_1.delete();
            }

            File file_sdk = new File(path, "agorasdk.log");
            if (file_sdk.exists()) {
                file_sdk.delete();
            }
        }
    }

    /**
     * Receives every token result; for type 100 it creates the client if needed and logs in, and
     * for any type it forwards the result to the listener from getOnTokenListener.
     */
    @Override
    public void callVoucher(int _tokenType, String[] value) {
        if (_tokenType == 100) {
            // A null result from the token task falls back to a locally built token and the
            // configured app id, so value has two entries from this point on.
            if (value == null) {
                value = new String[2];
                value[0] = RtmTokenCompat.buildRTMToken(getAccount());
                value[1] = AgoraConfig.getAppId();
            }

            log(StringCompat.string("appId->", StringCompat.encryptionText(AgoraConfig.getAppId())));
            log(StringCompat.string("value[0]=", StringCompat.encryptionText(value[0])));
            log(StringCompat.string("value[1]=", StringCompat.encryptionText(value[1])));

            String tokenValue = value[0];
            // The client is created only once; if createInstance throws, including
            // UnsatisfiedLinkError, the error is printed, mRtmClient stays null and no login is
            // attempted.
            if (mRtmClient == null) {
                try {
                    mRtmClient = RtmClient.createInstance(CoreKit.getContext(), value[1], mRtmClientListenerImpl);
                    cacheAppId = value[1];
                    setupLogger();
                    CoreKit.setAppAgent(StringCompat.string("rtm:", RtmClient.getSdkVersion()));
                    // Call events are hooked up right after creation, so invitations can arrive as
                    // soon as the login succeeds.
                    mRtmClient.getRtmCallManager().setEventListener(mRtmCallEventListenerImpl);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mRtmClient != null) {
                log("RtmClient--SdkVersion:" + RtmClient.getSdkVersion());
                // Counts this login attempt; onConnectionStateChanged sets the count back to 0
                // when the login succeeds.
                mLoginCount.incrementAndGet();
                String vAppid = value[1];
                log(StringCompat.string("cacheAppId=", StringCompat.encryptionText(cacheAppId)));
                log(StringCompat.string("valueAppId=", StringCompat.encryptionText(vAppid)));

                // A mismatch is only logged, because the existing client keeps the app id it was
                // created with.
                if (!TextUtils.isEmpty(cacheAppId) && !TextUtils.isEmpty(vAppid)) {
                    if (!cacheAppId.equals(vAppid)) {
                        log("Agora AppId Error.");
                    }
                }

                // Success here clears only mLogging; mLogin becomes true later in
                // onConnectionStateChanged.
                mRtmClient.login(tokenValue, getAccount(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        logs("login run success ", mLoginDate, " ", StringCompat.encryptionMobile(getAccount()));
                        mLogging.set(Boolean.FALSE);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        log(StringCompat.string(StringCompat.encryptionMobile(getAccount()), " login run failure!-->", errorInfo));

                        // Only error code 8 schedules a reset retry through LoginAction after 6000
                        // ms; other failures just clear mLogging.
                        if (errorInfo.getErrorCode() == 8) {
                            if (mLoginAction != null) {
                                mLoginAction.setReset(true);
                                mLoginAction.setupTimer(6000);
                            }
                        }
                        mLogging.set(Boolean.FALSE);
                    }
                });
            }
        }

        // The forward happens for every token type and after the type-100 login has started, so an
        // external listener sees the same value array the login used.
        OnTokenListener mOnTokenListener = getOnTokenListener();
        if (mOnTokenListener != null) {
            mOnTokenListener.callVoucher(_tokenType, value);
        }
    }


    /**
     * Timers, maps and the call timeout are cleared first, then the SDK and IM logouts run inside
     * a try whose exceptions are ignored, so the flags and tokenType below are reset even if
     * either logout throws.
     */
    @Override
    public void logout(boolean userAction) {
        // Only a logout the user asked for is reported as an analytics event.
        if (userAction) {
            ALSCompat.reportEvent(
                    LogEventCompat.buildCount(
                            "user",
                            "logoutRtm",
                            null
                    ));
        }
        mLoginDate = "";
        if (mLoginAction != null) {
            mLoginAction.cancelTimer();
        }
        logs("logout->enable:", isEnable(), " ", StringCompat.encryptionMobile(getAccount()));
        channelQueryUserNumMap.clear();
        callTaskRtsData.clear();
        setCallUiTimeOut(false);
        cancelCallTimeAction();
        try {
            log("logout");
            if (mRtmClient != null) {
                mRtmClient.logout(null);
            }
            IMFactoryCompat.logout(false, userAction);
        } catch (Exception e) {
        }
        tokenType = 100;
        mLogin.set(Boolean.FALSE);
        mLogging.set(Boolean.FALSE);
        reLoginTask = false;
    }


    /**
     * Without a client nothing happens, and while offline the message is only logged; a send
     * failure is logged and not retried.
     */
    @Override
    public void sendP2PMessage(String toAccount, String message, String category) {
        if (mRtmClient != null) {
            if (mLogin.get()) {
                log("sendMessage-->toAccount:" + toAccount);
                log("sendMessage-->message:" + message);
                RtmMessage msg = mRtmClient.createMessage();
                msg.setText(message);
                mRtmClient.sendMessageToPeer(toAccount, msg, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {

                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        int errorCode = errorInfo.getErrorCode();
                        log("Fails to send the message to the peer, errorCode = " + errorCode);
                    }
                });
                log(StringCompat.string("sendP2PMessage-->", message));
            } else {
                L.e(getLogTag(), "ERROR-->isOnline:" + mLogin.get());
                log(StringCompat.string("sendP2PMessage-ERROR->", message));
            }
        }
    }

    /**
     * Only failure code 102 reacts, by rearming LoginAction after 5000 ms; any other code is
     * ignored.
     */
    void sendErrorTry(ErrorInfo errorInfo) {
        if (errorInfo.getErrorCode() == 102) {
            if (mLoginAction != null) {
                mLoginAction.setupTimer(5000);
            }
        }
    }

    /**
     * Needs a channel object from joinChannel; both branches send the message in the same way, and
     * the offline branch also logs an error first.
     */
    @Override
    public void sendChannelMessage(String channelID, String message) {
        if (mRtmChannel != null) {
            if (mLogin.get()) {
                log("sendChannelMessage-->toAccount:" + channelID);
                log("sendChannelMessage-->message:" + message);
                RtmMessage msg = mRtmClient.createMessage();
                msg.setText(message);
                mRtmChannel.sendMessage(msg, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("sendChannelMessage-->Success");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        sendErrorTry(errorInfo);
                        log(StringCompat.string("sendChannelMessage-->Failure:", errorInfo.getErrorCode()));
                    }
                });
                log(StringCompat.string("sendChannelMessage-->", message));
            } else {
                L.e(getLogTag(), "ERROR-->isOnline:" + mLogin.get());
                RtmMessage msg = mRtmClient.createMessage();
                msg.setText(message);
                mRtmChannel.sendMessage(msg, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("sendChannelMessage-->Success");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        sendErrorTry(errorInfo);
                        log(StringCompat.string("sendChannelMessage-->Failure:", errorInfo.getErrorCode()));
                    }
                });
                log(StringCompat.string("sendChannelMessage-ERROR->", message));
            }
        }
    }

    @Override
    public void sendChannelMessageForce(String channelID, String message) {
        // Forced sends go through the same path, so they are also dropped when no channel object
        // exists.
        sendChannelMessage(channelID, message);
    }


    @Override
    public boolean isAliveSession() {
        return LiveCompat.isAliveSession();
    }


    @Override
    public boolean isAliveUISession() {
        return LiveCompat.isAliveUISession();
    }


    /**
     * The invitation is stored before it is sent, so endCallSession can find it even before the
     * send callback runs; with no client or call manager nothing is sent or stored.
     */
    @Override
    public void callSession(String channelId, String remoteUid, String callData) {
        if (mRtmClient != null) {
            RtmCallManager callManager = mRtmClient.getRtmCallManager();
            if (callManager != null) {
                LocalInvitation localInvitation = callManager.createLocalInvitation(remoteUid);
                localInvitation.setChannelId(channelId);
                localInvitation.setContent(callData);
                channelLocalInvitation.put(channelId, localInvitation);
                callManager.sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("sendLocalInvitation-onSuccess");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        log(StringCompat.string("sendLocalInvitation-onFailure:", errorInfo.getErrorCode()));
                    }
                });
            }
        }
    }

    /**
     * On the RTM route the stored invitation for the channel is refused; on the spare route a
     * "refuse" message goes to the route account; on either route the current channel id is
     * cleared afterwards.
     */
    @Override
    public void rejectCallSession(String channelId, String callAccount, String callData) {
        if (isRouteRtm()) {
            channelQueryUserNumMap.remove(channelId);
            callTaskRtsData.remove(channelId);
            JSONObject rtsRet = new JSONObject();
            rtsRet.put("boyd", callData);
            if (mRtmClient != null) {
                RtmCallManager callManager = mRtmClient.getRtmCallManager();
                if (callManager != null) {
                    // The invitation is looked up by channel id, so it is null if it was already
                    // removed by a refuse, cancel or failure event.
                    callManager.refuseRemoteInvitation(channelRemoteInvitation.get(channelId), new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void responseInfo) {
                            log("refuseRemoteInvitation-onSuccess");
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            log(StringCompat.string("refuseRemoteInvitation-onFailure:", errorInfo.getErrorCode()));
                        }
                    });
                }
            }

        } else if (isRouteSpare()) {
            /**
             * 备用线路
             */
            String account = getDataRouteToAccount();
            if (!TextUtils.isEmpty(account)) {
                SpareResult result = new SpareResult();
                result.setType("refuse");
                IMFactoryCompat.sendCustomMessage(account, JSON.toJSONBytes(result));
            }
        }
        setChannelID(null);
    }


    /**
     * Refuses an invitation without changing the maps or the current channel id, so an ongoing
     * call keeps its state; the caller id and call data are not sent to the SDK.
     */
    void onLockRejectCallRTS(String channelId, String remoteUid, String callData) {
        JSONObject rtsRet = new JSONObject();
        rtsRet.put("boyd", callData);
        if (mRtmClient != null) {
            RtmCallManager callManager = mRtmClient.getRtmCallManager();
            if (callManager != null) {
                callManager.refuseRemoteInvitation(channelRemoteInvitation.get(channelId), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("refuseRemoteInvitation-onSuccess");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        log(StringCompat.string("refuseRemoteInvitation-onFailure:", errorInfo.getErrorCode()));
                    }
                });
            }
        }
    }


    /**
     * The channel is left and released on the task thread, but the channel id is cleared at once.
     * mRtmChannel is reset to null at once.
     */
    @Override
    public void leaveChannel(String channelId) {
        log(StringCompat.string("channelLeave-channelID=", channelId));
        if (isRouteRtm()) {
            // The channel is captured in a local before the field is cleared, so the posted task
            // releases this channel even if a new join has replaced mRtmChannel by the time it
            // runs.
            final RtmChannel channel = mRtmChannel;
            mRtmChannel = null;
            mChannelJoined.set(Boolean.FALSE);
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    if (channel != null) {
                        channel.leave(null);
                        channel.release();
                        // The join count goes back to zero only after the release, so
                        // getChannelJoined keeps reporting true until then.
                        mJoinChannelCount.set(0);
                    }
                }
            });
        } else if (isRouteSpare()) {
            /**
             * 备用线路
             */
            String account = getDataRouteToAccount();
            if (!TextUtils.isEmpty(account)) {
                SpareResult result = new SpareResult();
                result.setType("end");
                IMFactoryCompat.sendCustomMessage(account, JSON.toJSONBytes(result));
            }
            final RtmChannel channel = mRtmChannel;
            mRtmChannel = null;
            mChannelJoined.set(Boolean.FALSE);
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    if (channel != null) {
                        channel.leave(null);
                        channel.release();
                        mJoinChannelCount.set(0);
                    }
                }
            });
        }
        setChannelID(null);
    }

    @Override
    public boolean getChannelJoined() {
        // Either a join attempt still counted or a confirmed join makes this true.
        if (mJoinChannelCount.get() > 0 || mChannelJoined.get()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Only the RTM route with a non-empty channel id cancels anything; the map entry is removed
     * later, when the SDK reports the cancellation.
     */
    @Override
    public void endCallSession(String channelId) {
        if (!isRouteRtm()) {
            return;
        }
        if (mRtmClient != null) {
            if (TextUtils.isEmpty(channelId)) {
                return;
            }
            RtmCallManager callManager = mRtmClient.getRtmCallManager();
            if (callManager != null) {
                callManager.cancelLocalInvitation(channelLocalInvitation.get(channelId), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        log("cancelLocalInvitation-onSuccess");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        log(StringCompat.string("cancelLocalInvitation-onFailure:", errorInfo.getErrorCode()));
                    }
                });
            }
        }
    }

    /**
     * On the RTM route the stored invitation is accepted and a missing one is only logged; on the
     * spare route an "accept" message goes to the route account.
     */
    @Override
    public void acceptCallSession(String channelId, String remoteUid) {
        log(StringCompat.string("acceptCallRTS-channelID=", channelId, ",account=", remoteUid));
        if (isRouteRtm()) {
            if (mRtmClient != null) {
                RtmCallManager callManager = mRtmClient.getRtmCallManager();
                RemoteInvitation remoteInvitation = channelRemoteInvitation.get(channelId);
                if (remoteInvitation != null) {
                    callManager.acceptRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void responseInfo) {
                            log("acceptRemoteInvitation-onSuccess");
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            log(StringCompat.string("acceptRemoteInvitation-onFailure:", errorInfo.getErrorCode()));
                        }
                    });
                } else {
                    log("acceptCallRTS-RemoteInvitation=NULL");
                }
            }

        } else if (isRouteSpare()) {
            /**
             * 备用线路
             */
            String account = getDataRouteToAccount();
            if (!TextUtils.isEmpty(account)) {
                SpareResult result = new SpareResult();
                result.setType("accept");
                IMFactoryCompat.sendCustomMessage(account, JSON.toJSONBytes(result));
            }
        }

    }

    /**
     * The channel id is set as soon as the join starts; on the spare route the listener is told at
     * once that the channel is joined and the RTM channel is joined as well, so a successful RTM
     * join reports onChannelJoined a second time.
     */
    @Override
    public void joinChannel(final String channelID) {
        log(StringCompat.string("channelJoinRTS->", channelID));
        if (isRouteRtm()) {
            joinRouteRtmImpl(channelID);
        } else if (isRouteSpare()) {
            if (mChannelJoined != null) {
                mChannelJoined.set(true);
            }
            if (mOnChannelJoinListener != null) {
                mOnChannelJoinListener.onChannelJoined(channelID);
            }
            /**
             * 备用线路
             */
            joinRouteRtmImpl(channelID);
        }
        setChannelID(channelID);
    }

    /**
     * A previous channel flagged as joined is left before the new one is created, and any
     * exception from that leave is ignored so the new join still goes ahead.
     */
    private void joinRouteRtmImpl(final String channelID) {
        try {
            if (mChannelJoined.get()) {
                log(StringCompat.string("channelJoinRTS->channelJoined=", mChannelJoined.get()));
                if (mRtmChannel != null) {
                    log(StringCompat.string("channelJoinRTS->leave and reJoin", mRtmChannel.getId()));
                    mRtmChannel.leave(null);
                }
            }
        } catch (Exception e) {
        }
        // Counted before the client check, so the attempt still counts in getChannelJoined even
        // when no client exists and no channel is created.
        mJoinChannelCount.incrementAndGet();
        if (mRtmClient != null) {
            mRtmChannel = mRtmClient.createChannel(channelID, mRtmChannelListenerImpl);
            mRtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    log("join-channel-onSuccess");
                    if (mChannelJoined != null) {
                        mChannelJoined.set(true);
                    }
                    log("onChannelJoined-->channelID:" + channelID);

                    setChannelID(channelID);
                    if (mOnChannelJoinListener != null) {
                        mOnChannelJoinListener.onChannelJoined(channelID);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    log(StringCompat.string("join-channel-onFailure:", errorInfo.getErrorCode()));
                    callTaskRtsData.remove(channelID);
                    if (mChannelJoined != null) {
                        mChannelJoined.set(false);
                    }
                    log(StringCompat.string("onChannelJoinFailed-->channelID:", channelID, ",error=", errorInfo));

                    // For error code 6 the channel id stays set and the listener is not told of
                    // the failure; every other code clears the channel id and reports the code.
                    if (6 != errorInfo.getErrorCode()) {
                        setChannelID(null);
                        if (mOnChannelJoinListener != null) {
                            mOnChannelJoinListener.onChannelJoinFailed(channelID, errorInfo.getErrorCode());
                        }
                    }
                    // Every join failure also goes to sendErrorTry, which acts only on code 102.
                    sendErrorTry(errorInfo);
                }
            });
        }
    }


    /**
     * Drops the outgoing invitation by its channel id once the SDK confirms the cancellation
     * started in endCallSession.
     */
    void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        if (channelLocalInvitation != null) {
            channelLocalInvitation.remove(localInvitation.getChannelId());
        }
    }


    /**
     * The invitation is stored before it is handled, so accept and refuse calls made while
     * handling it can find it by channel id.
     */
    void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        if (channelRemoteInvitation != null) {
            channelRemoteInvitation.put(remoteInvitation.getChannelId(), remoteInvitation);
        }
        onRemoteInvitationReceivedImpl(remoteInvitation);
    }

    void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        if (channelRemoteInvitation != null) {
            channelRemoteInvitation.remove(remoteInvitation.getChannelId());
        }
    }

    void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        if (channelRemoteInvitation != null) {
            channelRemoteInvitation.remove(remoteInvitation.getChannelId());
        }
    }

    void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        if (channelRemoteInvitation != null) {
            channelRemoteInvitation.remove(remoteInvitation.getChannelId());
        }
    }


    /**
     * Runs on every connectivity change but acts only when the network is connected: with no
     * channel id the login timer fires at once, and during a call it waits CALL_UI_TIME_VALUE ms.
     */
    @Override
    public void onNetworkStatus() {
        if (NetworkUtil.isNetworkConnected(CoreKit.getContext())) {
            if (TextUtils.isEmpty(getChannelID())) {
                if (mLoginAction != null) {
                    mLoginAction.setupTimer(0);
                }
            } else {
                if (mLoginAction != null) {
                    mLoginAction.setupTimer(CALL_UI_TIME_VALUE);
                }
            }
        }
    }


    @Override
    public void onConnectionStateChanged(int state, int reason) {
        log(StringCompat.string("onConnectionStateChanged-->state=", state, ",reason=", reason));
        // State 5 is treated as the account being signed in elsewhere: it reports logout reason
        // 103, shows a toast on the UI thread, exits the account, sends the logout action, uploads
        // the log file and clears both flags.
        if (5 == state) {
            final JSONObject logData = new JSONObject();
            logData.put("reason", 103);
            logData.put("desc", "账户在其他地方登陆");
            ALSCompat.reportEvent(LogEventCompat.buildCount(
                    "user", "logoutRtm",
                    logData));
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CoreKit.getContext(), R.string.error_toast_logout, Toast.LENGTH_LONG).show();
                }
            });
            log("logout aborted");
            AccountManager.getInstance().exitAccount(false);
            CoreAction.sendLogoutAction();
            if (LogFileClient.getInstance() != null) {
                LogFileClient
                        .getInstance()
                        .updateAsync();
            }
            mLogin.set(false);
            mLogging.set(false);
        } else if (3 == state) {
            if (reason > 2) {
                log(StringCompat.string("login error,start relogin"));
                tokenType = 100;
                mLogin.set(false);
                mLogging.set(false);
            } else {
                if (reason == 2) {
                    mLoginDate = DataUtil.makeTimeDay();
                    logs("login ok ,LoginDate=", mLoginDate, " ,login time=", DataUtil.makeTime());
                    mLogin.set(Boolean.TRUE);
                    mLogging.set(Boolean.FALSE);
                    mLoginCount.set(0);
                    tokenType = 100;

                    // The analytics description differs for a login that follows a reconnect
                    // (errorAutoTask set) and a plain login, and the flag is cleared after use.
                    if (errorAutoTask) {
                        JSONObject data = new JSONObject();
                        data.put("desc", "断线重新登录");
                        ALSCompat.reportEvent(
                                LogEventCompat.buildCount(
                                        "user",
                                        "loginRtm",
                                        data
                        ));
                        errorAutoTask = Boolean.FALSE;
                    } else {
                        JSONObject data = new JSONObject();
                        data.put("desc", "登录");
                        ALSCompat.reportEvent(
                                LogEventCompat.buildCount(
                                        "user",
                                        "loginRtm",
                                        data
                        ));
                    }

                    // Pairs with reLoginAsync: notification 12 tells account listeners that the
                    // relogin they were told of with 11 has finished.
                    if (reLoginTask) {
                        reLoginTask = false;
                        AccountCompat.notifyListener(12);
                    }
                }
            }
        } else if (1 == state) {
            // In state 1, reason 4 also sets tokenType back to 100, while other reasons clear the
            // flags and errorAutoTask.
            if (4 == reason) {
                log(StringCompat.string("login error timeout ,start reLogin"));
                tokenType = 100;
                mLogin.set(false);
                mLogging.set(false);
            } else {
                mLogging.set(Boolean.FALSE);
                mLogin.set(Boolean.FALSE);
                errorAutoTask = false;
            }
        } else {
            // In state 4, reasons 4 and 5 clear both flags; any other reason marks the client as
            // logging, which makes loginAsync refuse a new login, and sets errorAutoTask for the
            // next login report.
            if (4 == state) {
                if (4 == reason || 5 == reason) {
                    /**超时，需要重新登录**/
                    log(StringCompat.string("login error timeout CONNECTION_STATE_RECONNECTING,start reLogin"));
                    mLogin.set(Boolean.FALSE);
                    mLogging.set(Boolean.FALSE);
                } else {
                    mLogging.set(Boolean.TRUE);
                    mLogin.set(Boolean.FALSE);
                    errorAutoTask = true;
                }
            }
        }

        // After every state change the login timer is rearmed: 8000 ms when no channel id is set,
        // at once during a call. For example a change arriving while in channel "r1" calls
        // setupTimer(0).
        if (TextUtils.isEmpty(getChannelID())) {
            if (mLoginAction != null) {
                mLoginAction.setupTimer(8000);
            }
        } else {
            if (mLoginAction != null) {
                mLoginAction.setupTimer(0);
            }
        }
    }


    @Override
    public void onMessageReceived(RtmMessage message, String fromAccount) {
        log(StringCompat.string("onMessageReceived-->", message.getText()));
        String content = message.getText();

        // Messages carrying the filtered prefix end here and never reach the heartbeat or the
        // message listeners.
        if (!TextUtils.isEmpty(content) && content.startsWith(filterSystem)) {
            return;
        }

        // End-call signals count only while a channel id is set: an exact match on the current
        // channel's text and any text with the end-call prefix both close the current call;
        // outside a channel such text goes on to the heartbeat and the listeners.
        if (!TextUtils.isEmpty(getChannelID())
                && !TextUtils.isEmpty(content)) {
            if (TextUtils.equals(StringCompat.string(RTM_END_CALL
                            .replace("{CID}", getChannelID())),
                    content)) {
                if (mOnCallRouteListener != null) {
                    log(StringCompat.string("onMessageReceived-->rtm end call"));
                    mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                }
                return;
            } else {
                if (content.startsWith(RTM_END_CALL_START)) {
                    if (mOnCallRouteListener != null) {
                        log(StringCompat.string("onMessageReceived-->rtm end call"));
                        mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                    }
                    return;
                }
            }
        }

        //心跳过程//
        RtmHeartbeatCompat.onMessageReceived(mRtmClient, message, fromAccount);
        // Every message that gets this far is also passed on as a non-channel message from the
        // sender, with no channel id.
        notifyRTCMessage(Boolean.FALSE, null, fromAccount, 0, content);
    }

    @Override
    public void onTokenExpired() {
        log(StringCompat.string("onTokenExpired-->"));
        // The renewal is posted to the task runner, so the SDK callback returns before the token
        // task starts.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                log(StringCompat.string("onTokenExpired-->renewTokenImpl"));
                renewTokenImpl();
            }
        });
    }


    /**
     * Uses its own callback, so a renewed token goes only to renewToken: callVoucher is not
     * called, no new login starts and the external token listener is not told.
     */
    private void renewTokenImpl() {
        log(StringCompat.string("renewTokenImpl"));
        RtmTokenTask task = new RtmTokenTask(100);
        task.setAccount(getAccount());
        task.setUid(getSgUid());
        task.setCallBack(new OnTokenListener() {
            @Override
            public void callVoucher(int tokenType, String[] value) {
                if (tokenType == 100) {
                    // A null result falls back to a locally built token, as login does.
                    updateRtmClientToken(value != null ? value[0] : RtmTokenCompat.buildRTMToken(getAccount()));
                }
            }
        });
        new Thread(task).start();
    }


    /**
     * Does nothing without a client; the renew result is only logged, and a failed renewal is not
     * retried here.
     */
    private void updateRtmClientToken(String token) {
        log(StringCompat.string("updateRtmClientToken"));
        if (mRtmClient != null) {
            mRtmClient.renewToken(token, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    log("renewToken->onSuccess");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    log(StringCompat.string("renewToken->onFailure:", errorInfo.toString()));
                }
            });
        }
    }

    /**
     * RtmClientListener requires these; file, image, media progress and peer online events are
     * received but ignored.
     */
    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String fromAccount) {

    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String fromAccount) {

    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    /**
     * Decides what an incoming invitation does to the current call: with no channel id it goes
     * straight to the member-count check; with a call running, a busy live session refuses the new
     * invitation and otherwise the current call is closed before the new one is shown.
     */
    void onRemoteInvitationReceivedImpl(RemoteInvitation remoteInvitation) {
        String channelID = remoteInvitation.getChannelId();
        String callerID = remoteInvitation.getCallerId();

        if (mRtmClient != null) {
            if (TextUtils.isEmpty(getChannelID())) {
                callInQueryChannelMemberShowCallUI(remoteInvitation);
            } else {
                // The same caller inviting again during its own call is refused while a live
                // session is running, and otherwise replaces the old call.
                if (TextUtils.equals(callerID, getChannelCallAccount())) {
                    log(StringCompat.string("-836->onInviteReceived-->kill Channel:",
                            getChannelID(), ",callAcount:", getChannelCallAccount()));
                    log("839-相同的教师呼叫,学生正在上课页面,学生强制销毁页面");

                    if (LiveCompat.isAliveSession()) {
                        onLockRejectCallRTS(remoteInvitation.getChannelId(), remoteInvitation.getCallerId(), StringCompat.string("已加入频道-842->", "ChannelID:", getChannelID()));
                    } else {
                        if (mOnCallRouteListener != null) {
                            mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                        }
                        callInQueryChannelMemberShowCallUI(remoteInvitation);
                    }
                } else {
                    // For a different caller, a running UI session either refuses (when the live
                    // session is also running) or closes the current call first; with no UI
                    // session the new call is shown without closing anything.
                    if (LiveCompat.isAliveUISession()) {
                        if (TextUtils.equals(callerID, getChannelCallAccount())) {
                            log(StringCompat.string("-->onInviteReceived-->kill Channel:",
                                    getChannelID(), ",callAcount:", getChannelCallAccount()));
                            log("相同的教师呼叫,学生正在上课页面,学生强制销毁页面");
                            if (mOnCallRouteListener != null) {
                                mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                            }
                            callInQueryChannelMemberShowCallUI(remoteInvitation);
                        } else {
                            if (LiveCompat.isAliveSession()) {
                                onLockRejectCallRTS(remoteInvitation.getChannelId(),
                                        remoteInvitation.getCallerId(), StringCompat.string("已加入频道-v3->", "ChannelID:",
                                                getChannelID()));
                            } else {
                                if (mOnCallRouteListener != null) {
                                    mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                                }
                                callInQueryChannelMemberShowCallUI(remoteInvitation);
                            }
                        }
                    } else {
                        callInQueryChannelMemberShowCallUI(remoteInvitation);
                    }
                }
            }
        }
    }

    /**
     * The call screen is shown only from the success callback; a failure or an empty result is
     * only logged and the invitation stays unanswered here. Callers check mRtmClient for null
     * first.
     */
    void callInQueryChannelMemberShowCallUI(final RemoteInvitation remoteInvitation) {
        List<String> channelIDS = new ArrayList<>();
        channelIDS.add(remoteInvitation.getChannelId());
        mRtmClient.getChannelMemberCount(channelIDS, new ResultCallback<List<RtmChannelMemberCount>>() {
            @Override
            public void onSuccess(List<RtmChannelMemberCount> channelMemberCounts) {
                if (channelMemberCounts != null && channelMemberCounts.size() > 0) {
                    RtmChannelMemberCount memberCount = channelMemberCounts.get(0);
                    log(StringCompat.string("callInQueryChannelMemberShowCallUI-onSuccess-->count=", memberCount.getMemberCount(), ",ChannelID=", memberCount.getChannelID()));
                    makeShowCallUI(remoteInvitation, memberCount);
                }
            }


            @Override
            public void onFailure(ErrorInfo errorInfo) {
                log(StringCompat.string("callInQueryChannelMemberShowCallUI-onFailure-->Error=", errorInfo));
            }
        });
    }


    /**
     * A member count above zero shows the call; zero refuses it through rejectCallSession with a
     * reason such as "channelQueryUserNum=0", which also clears the current channel id.
     */
    void makeShowCallUI(RemoteInvitation remoteInvitation, RtmChannelMemberCount memberCount) {
        String remoteUid = remoteInvitation.getCallerId();
        String channelId = remoteInvitation.getChannelId();
        int count = memberCount.getMemberCount();
        if (count > 0) {
            RTSDataImpl rtsData = new RTSDataImpl();
            rtsData.setAccount(remoteInvitation.getCallerId());
            rtsData.setExtra(remoteInvitation.getContent());
            rtsData.setChannelID(remoteInvitation.getChannelId());

            CallLiveResult liveResult = null;
            // The teacher name from the call data is saved when present, otherwise the caller id;
            // if the data does not parse, the error is printed and the call is still shown with a
            // null result.
            try {
                liveResult = JSON.parseObject(rtsData.getExtra(), CallLiveResult.class);
                if (liveResult != null) {
                    if (!TextUtils.isEmpty(liveResult.getTeacherName())) {
                        CallRecordCompat.saveTearcherStartSession(liveResult.getTeacherName(), liveResult.getLessonNo());
                    } else {
                        CallRecordCompat.saveTearcherStartSession(remoteUid, liveResult.getLessonNo());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The timeout flag, the timer and route 1 with no account are set before the session
            // opens, so the timer covers the whole time the call screen is up.
            setCallUiTimeOut(true);
            log("incomingSession");
            setupCallTimeAction();
            setDataRoute(1, null);
            LiveCompat.incomingSession(rtsData, liveResult, LivePresenter.class);
        } else {
            rejectCallSession(channelId, remoteUid, StringCompat.string("channelQueryUserNum=", String.valueOf(count)));
        }
    }


    @Override
    public void endSession(String session) {
        // Clears all call data, goes back to route 1 with no account and drops the external token
        // listener, so later token results are not forwarded.
        if (callTaskRtsData != null) {
            callTaskRtsData.clear();
        }
        setDataRoute(1, null);
        setOnTokenListener(null);
    }


    /**
     * Dispatches spare-route messages by their type: begin types open a call only while the home
     * screen is shown, end types close the current call and msg types are passed on as messages
     * for the current channel. Any exception, including a null type reaching startsWith, is caught
     * and logged.
     */
    @Override
    public void onSpareMessage(String formAccount, byte[] data) {
        try {
            String v = new String(data);
            L.i(getLogTag(), StringCompat.string("onSpareMessage->", v, " ", "isHome=", HomeCompat.isHome()));
            SpareResult spareResult = JSON.parseObject(data, SpareResult.class);
            L.i(getLogTag(), StringCompat.string("onSpareMessage ", "Type=", spareResult.getType()));

            String rType = spareResult.getType();
            if (TextUtils.equals(spareResult.getType(), "begin")) {
                if (HomeCompat.isHome()) {
                    spareTypeBeginImpl(formAccount, spareResult, LivePresenter.class);
                }
            } else if (TextUtils.equals(spareResult.getType(), "end")) {
                if (mOnCallRouteListener != null) {
                    mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                }
            } else if (TextUtils.equals(spareResult.getType(), "msg")) {
                notifyRTCMessage(Boolean.FALSE, getChannelID(), getChannelCallAccount(), 0, spareResult.getData());
            } else if (rType.startsWith("ai-")) {
                if (TextUtils.equals(spareResult.getType(), "ai-begin")) {
                    if (HomeCompat.isHome()) {
                        spareTypeBeginImpl(formAccount, spareResult, getAiClassLink());
                    }
                } else if (TextUtils.equals(spareResult.getType(), "ai-end")) {
                    if (mOnCallRouteListener != null) {
                        mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                    }
                } else if (TextUtils.equals(spareResult.getType(), "ai-msg")) {
                    notifyRTCMessage(Boolean.FALSE, getChannelID(), getChannelCallAccount(), 0, spareResult.getData());
                }
            }
        } catch (Exception e) {
            L.e(getLogTag(), e);
        }
    }


    /**
     * With a live session running, a begin from the current route account gets "accept" or
     * "ai-accept" and one from another account gets "refuse" or "ai-refuse", both only on the
     * spare route; with no live session the current call is closed and the new one is opened on
     * route 3 toward the sender.
     */
    private void spareTypeBeginImpl(String formAccount, SpareResult spareResult, Class<?> clazz) {
        if (LiveCompat.isAliveSession()) {
            log(StringCompat.string("aliveSession->", "formAccount=", formAccount, ",", "RouteToAccount=", getDataRouteToAccount()));
            if (TextUtils.equals(formAccount, getDataRouteToAccount())) {
                if (isRouteSpare()) {
                    String rType = spareResult.getType();
                    String account = getDataRouteToAccount();
                    if (!TextUtils.isEmpty(account)) {
                        SpareResult result = new SpareResult();
                        if (TextUtils.equals(rType, "begin")) {
                            result.setType("accept");
                        } else if (TextUtils.equals(rType, "ai-begin")) {
                            result.setType("ai-accept");
                        }
                        IMFactoryCompat.sendCustomMessage(account, JSON.toJSONBytes(result));
                    }
                }
                log("aliveSession->accept..");
            } else {
                if (isRouteSpare()) {
                    String rType = spareResult.getType();
                    String account = formAccount;
                    if (!TextUtils.isEmpty(account)) {
                        SpareResult result = new SpareResult();
                        if (TextUtils.equals(rType, "begin")) {
                            result.setType("refuse");
                        } else if (TextUtils.equals(rType, "ai-begin")) {
                            result.setType("ai-refuse");
                        }
                        IMFactoryCompat.sendCustomMessage(account, JSON.toJSONBytes(result));
                    }
                }
                log("aliveSession->refuse..");
            }
        } else {
            if (mOnCallRouteListener != null) {
                mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
            }

            boolean isAi = TextUtils.equals(spareResult.getType(), "ai-begin");

            RTSDataImpl rtsData = new RTSDataImpl();
            rtsData.setExtra(spareResult.getData());
            CallLiveResult liveResult = null;
            try {
                // The teacher account and room id come from the parsed payload; if parsing fails
                // they stay unset and the error is printed.
                liveResult = JSON.parseObject(rtsData.getExtra(), CallLiveResult.class);
                if (liveResult != null) {
                    rtsData.setAccount(liveResult.getTeacherAccount());
                    rtsData.setChannelID(liveResult.getRoomId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setCallUiTimeOut(true);
            log("spare-incomingsession");
            setupCallTimeAction();
            setDataRoute(3, formAccount);
            // An "ai-begin" call is marked WEBRTC before the session opens.
            if (isAi) {
                liveResult.setCallType("WEBRTC");
            }
            LiveCompat.incomingSession(rtsData, liveResult, clazz);
        }
    }


    /**
     * The AI session is marked WEBRTC when the data parses, and routed to the teacher account,
     * which is null if the data did not parse.
     */
    @Override
    public void startAiSession(String data) {
        // Empty data returns before any state changes, so no timer or route is set.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        RTSDataImpl rtsData = new RTSDataImpl();
        rtsData.setExtra(data);
        CallLiveResult liveResult = null;
        String remoteUid = null;
        try {
            liveResult = JSON.parseObject(data, CallLiveResult.class);
            remoteUid = liveResult.getTeacherAccount();
            rtsData.setAccount(liveResult.getTeacherAccount());
            rtsData.setChannelID(liveResult.getRoomId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same setup as a spare-route begin, but no current call is closed first and no
        // message is sent to a peer.
        setCallUiTimeOut(true);
        log("spare-incomingsession");
        setupCallTimeAction();
        if (liveResult != null) {
            liveResult.setCallType("WEBRTC");
        }
        setDataRoute(3, remoteUid);
        LiveCompat.incomingSession(rtsData, liveResult, getAiClassLink());
    }
}
