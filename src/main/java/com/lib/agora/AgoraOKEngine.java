/*
 * Connects the live-class app to the Agora signalling SDK and handles login, peer and channel
 * messages, call invitations and log uploads. Login asks a VoucherTask on a background thread for
 * a token. That token comes back through callVoucher, which calls login2, and the SDK answers
 * through AgoraObserverImpl. Incoming invitations are held in callTaskRtsData while a main-thread
 * poll waits for the channel user count in channelQueryUserNumMap, then opens or refuses the call.
 * The mLog flag pauses file logging while the log file is uploaded, and is set again once the
 * upload ends.
 */
package com.lib.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatEngine;
import com.chat.kit.ChatKit;
import com.chat.kit.ChatResKit;
import com.chat.kit.common.dao.ChatDataBaseManager;
import com.cytetor.core.CoreKit;
import com.cytetor.core.action.CoreAction;
import com.cytetor.core.base.BaseCoreApplication;
import com.cytetor.core.util.L;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.ralberen.Lite;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.okface.entity.AttendClassEntity;
import com.lib.agora.entity.ControlMessage;
import com.lib.agora.entity.PingEntity;
import com.lib.agora.util.CallRecordCompat;
import com.lib.agora.voucher.VoucherTask;
import com.live.rts.activity.RTSActivity;
import com.live.session.SessionHelper;
import com.norravo.compat.TrueCompat;
import com.norravo.core.LiveOKEngine;
import com.norravo.core.TokenCall;
import com.norravo.entity.RTSMessage;
import com.norravo.file.FileCall;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.live.R;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgoraOKEngine extends LiveOKEngine implements TokenCall {
    static {
        // Runs once when the class loads, so the log tag is set before any instance logs through
        // the inherited helpers.
        LiveOKEngine.setLogTag("AgoraEngine");
    }


    /**
     * Path of the current log file. It is only set at the end of install, so end, endLog and
     * endUploadLogFile need install to have run first.
     */
    String LOG_FILE;
    String appVerson;
    String appVCode;
    Context context;
    BaseCoreApplication coreApplication;
    AgoraAPIOnlySignal mAgoraAPIOnlySignal;
    ChatEngine chatEngine;
    /**
     * Token kind sent to VoucherTask. It is 3 for a normal login and 4 after a login fails with
     * code 204 or 206. Successful login, logout and onLogout reset it to 3.
     */
    private int tokenType = 3;
    /**
     * Counts voucher requests started since the last reset. onLoginFailed stops asking for new
     * tokens once it reaches 4. For example, login makes it 1, and three failures with code 204
     * raise it to 4, after which no further retry starts.
     */
    int mVoucherCount = 0;
    /**
     * Controls whether ouFileLog and onLog write to the log file. It is cleared while that file is
     * being uploaded and deleted, so no lines are written into a file that is about to be removed.
     * It is set again when the upload ends.
     */
    AtomicBoolean mLog = new AtomicBoolean(false);

    /**
     * 记录频道用户数量
     */
    Map<String, Integer> channelQueryUserNumMap = new HashMap<>();
    /**
     * Pending incoming invitations keyed by channel ID. An entry is added by onInviteReceived and
     * removed by every accept, refuse, end, fail or join callback. The polling task stops quietly
     * as soon as its entry is gone.
     */
    Map<String, RTSDataImpl> callTaskRtsData = new HashMap<>();
    /**
     * Bound to the main looper, so the relogin task, the invite poll and the toast all run on the
     * UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 5000 ms for as long as an account is set, and calls autoNimLogin
     * whenever the SDK does not report online. It is stopped only by removeCallbacks in
     * onLoginSuccess and logout. Once mAccount is null, the next run neither acts nor reposts.
     */
    final Runnable reloginTask = new Runnable() {
        @Override
        public void run() {
            if (mAccount != null) {
                if (!loggedIn()) {
                    autoNimLogin();
                } else {
                    mHandler.removeCallbacks(this);
                }

                mHandler.postDelayed(this, 5000);
            }
        }
    };
    /**
     * Private and never reassigned here, so the invite accept and invite end calls always pass 0.
     * The uid returned by login is stored separately through setUid.
     */
    private int UID = 0;
    /**
     * Number of upload retries already made by end(). It is reset to 0 after a successful upload.
     */
    private int endCount = 0;
    AgoraObserverImpl mAgoraObserver = new AgoraObserverImpl();

    @Override
    protected void receivePingMessage(String _fromAccount, RTSMessage rtsMessage, long time) {
        if (!TextUtils.isEmpty(rtsMessage.getData())) {
            PingEntity pingEntity = JSON.parseObject(rtsMessage.getData(), PingEntity.class);
            if (pingEntity.getType() == 1) {
                pingEntity.setRt(time);
                pingEntity.setAt(System.currentTimeMillis());
                pingEntity.setType(2);
                rtsMessage.setData(JSON.toJSONString(pingEntity));
                sendP2PMessage(_fromAccount, JSON.toJSONString(rtsMessage), "");
            }
        }
    }

    @Override
    public void install(Context ctx, BaseCoreApplication application, String verson, String vcode) {
        this.appVerson = verson;
        this.appVCode = vcode;
        this.context = ctx;
        this.coreApplication = application;

        i("install");
        ChatKit.init(ctx);
        ChatDataBaseManager.install(ctx);
        ChatResKit.setResIdAvatarDefault(R.mipmap.ic_user_avator);
        mAgoraAPIOnlySignal = AgoraAPIOnlySignal.getInstance(ctx, "YOUR_AGORA_APP_ID");
        ALogImpl.init(StorageUtil.getDirectoryByDirType(StorageType.TYPE_AGORA_LOG), 3);
        ChatEngine.install(AgoraChatEngine.class);
        chatEngine = ChatEngine.getInstance();
        chatEngine.setLiveEngine(this);
        i("AgoraAPIOnlySignal--SdkVersion:" + mAgoraAPIOnlySignal.getSdkVersion());
        registerSignalObserver();
        LOG_FILE = ALogImpl.getLogFilePath(ALogImpl.AGORA_FILE_NAME);
        mLog.set(true);
    }

    /**
     * Uploads every path that FileUtil.filterFiles returns for the log file, one queued task each.
     * Each file is deleted only after its own upload succeeds. It runs on every login and on a
     * forced logout, so logs left from earlier runs are sent as well.
     */
    private void endUploadLogFile() {
        File _dateLogFile = new File(LOG_FILE);
        List<String> logFiles = FileUtil.filterFiles(_dateLogFile);
        for (String _path : logFiles) {
            endOldLogTask(_path);
        }
    }


    @Override
    public String getAccountName() {
        return ChatKit.getAccount();
    }

    private void registerSignalObserver() {
        mAgoraAPIOnlySignal.callbackSet(mAgoraObserver);
    }

    @Override
    public <T> T getEngine(Class<?> _class) {
        if (_class.isInstance(chatEngine)) {
            return (T) chatEngine;
        }

        return null;
    }

    @Override
    public void ouFileLog(String tag, String log) {
        if (mLog.get()) {
            ALogUtil.d(tag, log);
        }
    }

    @Override
    public void autoNimLogin() {
        if (mAccount != null) {
            if (mAgoraAPIOnlySignal.isOnline() != 1) {
                i("autoNimLogin---false");
                login(mAccount.getMobile(), "");
            } else {
                i("autoNimLogin---true");
            }
        } else {
            i("autoNimLogin---NULL");
        }
    }

    @Override
    public boolean loggedIn() {
        if (mAgoraAPIOnlySignal != null) {
            int onlineStatus = mAgoraAPIOnlySignal.isOnline();
            if (onlineStatus == 1) {
                i("loggedIn--->true");
                return true;
            }

        }

        i("loggedIn--->false");
        return false;
    }

    @Override
    public void login(String _accont, String _token) {
        channelQueryUserNumMap.clear();
        i("login");
        VoucherTask _task = buildVoucherTask(tokenType, null);
        new Thread(_task).start();
        mVoucherCount++;
        endUploadLogFile();
    }

    /**
     * Builds a token request for the current account and uid. A null channel name stands for a
     * login token. Results come back to this object's callVoucher.
     */
    VoucherTask buildVoucherTask(int type, String _channelName) {
        VoucherTask _task = new VoucherTask(context, type, getLiveEduUser(), getLiveEduKey());
        _task.setAccount(getAccount());
        _task.setUid(getUid());
        _task.setChannelname(_channelName);
        _task.setCallBack(this);
        return _task;
    }

    @Override
    public void makeDynamicKey(String _channelName, int type, TokenCall _call) {
        super.makeDynamicKey(_channelName, type, _call);
        VoucherTask _task = buildVoucherTask(type, _channelName);
        new Thread(_task).start();
        mVoucherCount++;
    }

    @Override
    public void callVoucher(int type, String value) {
        if ((type == 3 || type == 4) && mAgoraAPIOnlySignal != null) {
            mAgoraAPIOnlySignal.login2("YOUR_AGORA_APP_ID", getAccount(), value, 0, "", 20, Integer.MAX_VALUE);
        }

        TokenCall _call = tokenCall();
        if (_call != null) {
            _call.callVoucher(type, value);
        }
    }

    @Override
    public void logout() {
        channelQueryUserNumMap.clear();
        callTaskRtsData.clear();
        i("logout");
        if (mAgoraAPIOnlySignal != null) {
            mAgoraAPIOnlySignal.logout();
        }

        setAccount(null);
        mHandler.removeCallbacks(reloginTask);
        tokenType = 3;
        mVoucherCount = 0;
    }

    @Override
    public void sendP2PMessage(String toAccount, String _msg, String msgID) {
        if (TrueCompat.isOnline(mAgoraAPIOnlySignal.isOnline())) {
            d("sendMessage-->toAccount:" + toAccount);
            d("sendMessage-->message:" + _msg);
            mAgoraAPIOnlySignal.messageInstantSend(toAccount, 0, _msg, msgID);

        } else {
            L.e(getLogTag(), "ERROR-->" + "isOnline:" + mAgoraAPIOnlySignal.isOnline());
            if (chatEngine != null) {
                chatEngine.onMessageSendStatus(msgID, false);
            }

        }
    }


    @Override
    public void sendChannelMessage(String toAccount, String _msg) {
        if (TrueCompat.isOnline(mAgoraAPIOnlySignal.isOnline())) {
            d("sendChannelMessage-->toAccount:" + toAccount);
            d("sendChannelMessage-->message:" + _msg);
            mAgoraAPIOnlySignal.messageChannelSend(getChannelID(), _msg, "");
        } else {
            L.e(getLogTag(), "ERROR-->" + "isOnline:" + mAgoraAPIOnlySignal.isOnline());
            mAgoraAPIOnlySignal.messageChannelSend(getChannelID(), _msg, "");
        }
    }


    @Override
    protected void receiveChatMessage(String _fromAccount, RTSMessage rtsMessage) {
        chatEngine.receiveMessage(_fromAccount, rtsMessage);
    }

    @Override
    protected void receiveControlMessage(String _fromAccount, RTSMessage rtsMessage) {
        String _json = rtsMessage.getData();
        if (!TextUtils.isEmpty(_json)) {
            ControlMessage _msg = JSON.parseObject(rtsMessage.getData(), ControlMessage.class);
            if (_msg.getType() == 2) {
                ControlMessage _result = new ControlMessage();
                _result.setType(3);
                _result.setMessageid(_msg.getMessageid());

                RTSMessage _sendRTSMsg = RTSMessage.newBuild(5, JSON.toJSONString(_result));
                sendP2PMessage(_fromAccount, JSON.toJSONString(_sendRTSMsg), "");
                endLog(_fromAccount, _msg);
            }
        }
    }

    @Override
    protected void receiveMessage(String fromAccount, String _msgJSON, long time) {
        callMessageObserverImpl(fromAccount, _msgJSON, time);
    }

    @Override
    public void channelQueryUser(String channelID) {
        if (TextUtils.isEmpty(channelID)) {
            L.e(getLogTag(), "ERROR--->channelID =" + channelID);
        } else {
            mAgoraAPIOnlySignal.channelQueryUserNum(channelID);
        }
    }

    @Override
    public void callRTS(String channelID, String toAccount, String extra) {
        mAgoraAPIOnlySignal.channelInviteUser2(channelID, toAccount, extra);
    }

    @Override
    public void rejectCallRTS(String channelID, String toAccount, String info) {
        channelQueryUserNumMap.remove(channelID);
        callTaskRtsData.remove(channelID);
        JSONObject _json = new JSONObject();
        _json.put("boyd", info);
        mAgoraAPIOnlySignal.channelInviteRefuse(channelID, toAccount, 0, _json.toJSONString());
        setChannelID(null);
    }

    /**
     * Refuses without touching the caches or the current channel. onInviteReceived uses it while
     * another channel is active, so that channel's state stays intact.
     */
    void onLockRejectCallRTS(String channelID, String toAccount, String info) {
        JSONObject _json = new JSONObject();
        _json.put("boyd", info);
        mAgoraAPIOnlySignal.channelInviteRefuse(channelID, toAccount, 0, _json.toJSONString());
    }

    @Override
    public void channelLeaveCallRTS(String channelID) {
        mAgoraAPIOnlySignal.channelLeave(channelID);
        setChannelID(null);
    }

    @Override
    public void channelInviteEndCallRTS(String channelID, String account) {
        mAgoraAPIOnlySignal.channelInviteEnd(channelID, account, UID);
    }

    @Override
    public void acceptCallRTS(String channelID, String account) {
        mAgoraAPIOnlySignal.channelInviteAccept(channelID, account, UID);
    }

    @Override
    public void channelJoinRTS(String channelID) {

        // Records the channel right after asking to join, so onLoginSuccess can rejoin it after a
        // reconnect. onChannelJoinFailed clears it again if the join fails.
        mAgoraAPIOnlySignal.channelJoin(channelID);
        setChannelID(channelID);
    }

    @Override
    public void channelLeaveRTS(String channelID) {
        // Unlike channelLeaveCallRTS, this keeps the current channel ID.
        mAgoraAPIOnlySignal.channelLeave(channelID);
    }

    @Override
    public void startP2PSession(Context ctx, AttendClassEntity _entity) {
        L.i(getLogTag(), "startP2PSession");
        if (_entity != null) {
            if (!TextUtils.isEmpty(_entity.getTeacher_avatar())) {
                ChatKit.setUserAvator(_entity.getTeacher_imid(), UriCompat.parseTeacherAvatarUri(_entity.getTeacher_avatar()));
            }

            SessionHelper.startP2PSession(ctx, _entity.getTeacher_imid(), true, 1);
        }
    }

    @Override
    public void startRTSSession(Context ctx, AttendClassEntity _entity) {
        L.i(getLogTag(), "startRTSSession");
        if (_entity == null) {
            return;
        }
        String _channelID = "" + System.currentTimeMillis();
        if (!TextUtils.isEmpty(_entity.getTeacher_avatar())) {
            ChatKit.setUserAvator(_entity.getTeacher_imid(), UriCompat.parseTeacherAvatarUri(_entity.getTeacher_avatar()));
        }

        RTSActivity.startSession(ctx, _entity.getTeacher_imid(), 1, _channelID, _entity, appVerson, appVCode);

    }


    /**
     * Uploads one older log file and deletes it only on success. Files that fail stay on disk for
     * the next login.
     */
    void endOldLogTask(String _logFile) {
        File _file = new File(_logFile);
        if (FileUtil.hasFile(_file)) {
            LogTask _task = new LogTask(context, appVerson);
            _task.uploadFile(_logFile, getAccount(), 0, 0, new FileCall() {
                @Override
                public void ok(String file, String msgID, String url) {
                    FileUtil.delFile(_logFile);
                }

                @Override
                public void error(String file, int ecode) {

                }

                @Override
                public void progress(String key, double percent) {

                }
            });

            Lite.task.postQueueTask(_task);
        }
    }

    @Override
    public void end() {

        File _file = new File(LOG_FILE);
        ALogUtil.d(getLogTag(), LOG_FILE + "-->exists=" + _file.exists() + ",canRead=" + _file.canRead());
        if (FileUtil.hasFile(_file)) {
            mLog.set(false);
            LogTask _task = new LogTask(context, appVerson);
            _task.uploadFile(LOG_FILE, getAccount(), 0, 0, new FileCall() {
                @Override
                public void ok(String file, String msgID, String url) {
                    FileUtil.delFile(file);
                    FileUtil.createNewFile(LOG_FILE);
                    mLog.set(true);
                    endCount = 0;
                }

                @Override
                public void error(String file, int ecode) {
                    File _logFIle = new File(LOG_FILE);
                    if (FileUtil.hasFile(_logFIle)) {
                        if (endCount < 3) {
                            endCount++;
                            end();
                        } else {
                            mLog.set(true);
                        }
                    }
                }

                @Override
                public void progress(String key, double percent) {

                }
            });

            Lite.task.postQueueTask(_task);
        }
    }

    @Override
    public void reportLiveAudioChat(String _file, String _account, long startTime, long endTime) {
        if (Lite.task != null) {
            LogTask _task = new LogTask(context, appVerson);
            _task.uploadFile(_file, _account, startTime, endTime, new FileCall() {
                @Override
                public void ok(String file, String msgID, String url) {
                    FileUtil.delFile(file);
                }

                @Override
                public void error(String file, int ecode) {

                }

                @Override
                public void progress(String key, double percent) {

                }
            });

            Lite.task.postQueueTask(_task);
        }
    }

    /**
     * Same upload as end(), but without retries, and it reports back to the account that asked.
     * The type 4 reply carries the original message ID. On success it has result 0 and the
     * uploaded file's url as filename. On failure result and filename are not set.
     */
    void endLog(String _fromAccount, ControlMessage _msg) {
        i("--endLog-->_fromAccount--->:" + _fromAccount);
        File _file = new File(LOG_FILE);
        ALogUtil.d(getLogTag(), LOG_FILE + "-->exists=" + _file.exists() + ",canRead=" + _file.canRead());
        if (FileUtil.hasFile(_file)) {
            mLog.set(false);
            LogTask _task = new LogTask(context, appVerson);
            _task.uploadFile(LOG_FILE, getAccount(), 0, 0, new FileCall() {
                @Override
                public void ok(String file, String msgID, String url) {
                    FileUtil.delFile(file);
                    FileUtil.createNewFile(LOG_FILE);
                    mLog.set(true);

                    ControlMessage _sendMsg = new ControlMessage();
                    _sendMsg.setMessageid(_msg.getMessageid());
                    _sendMsg.setType(4);
                    _sendMsg.setResult(0);
                    _sendMsg.setFilename(url);
                    RTSMessage _rtsMsg = RTSMessage.newBuild(5, JSON.toJSONString(_sendMsg));
                    sendP2PMessage(_fromAccount, JSON.toJSONString(_rtsMsg), "");
                }

                @Override
                public void error(String file, int ecode) {
                    mLog.set(true);
                    ControlMessage _sendMsg = new ControlMessage();
                    _sendMsg.setMessageid(_msg.getMessageid());
                    _sendMsg.setType(4);
                    RTSMessage _rtsMsg = RTSMessage.newBuild(5, JSON.toJSONString(_sendMsg));
                    sendP2PMessage(_fromAccount, JSON.toJSONString(_rtsMsg), "");
                }

                @Override
                public void progress(String key, double percent) {

                }
            });

            Lite.task.postQueueTask(_task);
        }
    }

    /**
     * Receives every callback from the signalling SDK. Empty methods ignore events this engine
     * does not use.
     */
    private class AgoraObserverImpl implements IAgoraAPI.ICallBack {
        @Override
        public void onReconnecting(int nretry) {

        }

        @Override
        public void onReconnected(int fd) {

        }

        @Override
        public void onLoginSuccess(int uid, int fd) {
            setUid(uid);
            if (mAccount != null) {
                ChatKit.setAccount(mAccount.getMobile());
            }

            mHandler.removeCallbacks(reloginTask);
            i("onLoginSuccess-->uid:" + getUid() + ",fd:" + fd);
            if (!TextUtils.isEmpty(getChannelID())) {
                channelJoinRTS(getChannelID());
            }

            tokenType = 3;
            mVoucherCount = 0;
        }

        @Override
        public void onLogout(int ecode) {
            tokenType = 3;
            i("onLogout-->ecode:" + ecode);
            if (ecode == 103) {
                if (context != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final Toast _toast = Toast.makeText(context, R.string.error_toast_logout, Toast.LENGTH_LONG);
                            _toast.show();
                        }
                    });

                    if (coreApplication != null) {
                        coreApplication.exitAccount();
                    }
                    CoreAction.sendLogoutAction(context);
                    if (coreApplication != null) {
                        coreApplication.startLoginActivity();
                    }
                    endUploadLogFile();
                }
            } else if (ecode != 0 && ecode != 101) {
                if (mAccount != null) {
                    mHandler.postDelayed(reloginTask, 4000);
                }

            }

            mVoucherCount = 0;
        }

        @Override
        public void onLoginFailed(int ecode) {
            i("onLoginFailed-->ecode:" + ecode);
            if (ecode != 103) {
                if (ecode == 204 || ecode == 206) {
                    if (mVoucherCount < 4) {
                        tokenType = 4;
                        VoucherTask _task = buildVoucherTask(tokenType, null);
                        new Thread(_task).start();
                        mVoucherCount++;
                    }
                }
            }
            MobclickAgent.reportError(context, Value.string("Agora\n", CoreKit.getAccount(), "\n", "onLoginFailed\n", "ecode:", String.valueOf(ecode)));
        }

        @Override
        public void onChannelJoined(String channelID) {
            callTaskRtsData.remove(channelID);
            i("onChannelJoined-->channelID:" + channelID);
            setChannelID(channelID);
            if (channelJoinObserver != null) {
                channelJoinObserver.onChannelJoined(channelID);
            }
        }

        @Override
        public void onChannelJoinFailed(String channelID, int ecode) {
            callTaskRtsData.remove(channelID);
            i("onChannelJoinFailed-->channelID:" + channelID + ",ecode=" + ecode);
            setChannelID(null);
            if (channelJoinObserver != null) {
                channelJoinObserver.onChannelJoinFailed(channelID, ecode);
            }


        }

        @Override
        public void onChannelLeaved(String channelID, int ecode) {
            i("onChannelLeaved-->channelID:" + channelID + ",ecode=" + ecode);
            if (ecode == 0) {
                setChannelID(null);
            }
        }

        @Override
        public void onChannelUserJoined(String account, int uid) {
            i("onChannelUserJoined-->account:" + account);
            if (channelJoinObserver != null) {
                channelJoinObserver.onChannelUserJoined(account, uid);
            }
            channelQueryUser(getChannelID());
        }

        @Override
        public void onChannelUserLeaved(String account, int uid) {
            i("onChannelUserLeaved-->account:" + account);
            channelQueryUser(getChannelID());
        }

        @Override
        public void onChannelUserList(String[] accounts, int[] uids) {
            i("onChannelUserList-->");
            if (!TextUtils.isEmpty(getChannelID())) {
                channelQueryUser(getChannelID());
            }
        }

        @Override
        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
            String _log = Value.string("onChannelQueryUserNumResult-->channelID:", "channelID,", channelID, ",ecode:", String.valueOf(ecode), ",num:", String.valueOf(num));
            i(_log);
            if (ecode == 0) {
                channelQueryUserNumMap.put(channelID, num);
                AgoraOKEngine.this.setChannelUserNumResult(num);
            } else {
                channelQueryUserNumMap.remove(channelID);
            }

            onLog(_log);
        }

        @Override
        public void onChannelQueryUserIsIn(String channelID, String account, int uid) {
        }

        @Override
        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
        }

        @Override
        public void onInviteReceived(final String channelID, final String account, final int uid, final String extra) {
            i("-->onInviteReceived-->start");
            i("-->onInviteReceived-->channelID:" + channelID);
            i("-->onInviteReceived-->account:" + account);
            i("-->onInviteReceived-->uid:" + uid);
            i("-->onInviteReceived-->extra:" + extra);
            i("-->onInviteReceived-->end");

            // Polls every 500ms, up to 4s, for the channel user count before taking or refusing the call
            Runnable callTask = new Runnable() {
                // time_count starts at 500 and grows by 500 on each retry. The poll runs at 500,
                // 1000 and so on up to 4000 ms, 8 checks in all, and refuses on the eighth if no
                // count has arrived.
                private String copyChannelId = channelID;
                private String copyAccount = account;
                private int time_count = 500;

                @Override
                public void run() {
                    if (callTaskRtsData != null) {
                        RTSDataImpl _rtsData = callTaskRtsData.get(copyChannelId);
                        // A null entry means the invite was already ended, refused or taken, so
                        // the poll stops without acting.
                        if (_rtsData != null) {
                            Integer _num = channelQueryUserNumMap.get(copyChannelId);
                            if (_num != null) {
                                // A count above zero brings the app to the front, records the
                                // call, opens the incoming-call screen and removes both cached
                                // entries. A count of zero or below refuses the call and gives the
                                // count as the reason.
                                if (_num > 0) {
                                    if (coreApplication != null) {
                                        coreApplication.moveTaskToFrontApp();
                                    }
                                    CallRecordCompat.saveTearcherEndSession(account, "教师呼入");

                                    AgoraObserverImpl.this.onLog("incomingSession");
                                    RTSActivity.incomingSession(ChatKit.getContext(), _rtsData, 0, appVerson, appVCode);

                                    callTaskRtsData.remove(copyChannelId);
                                    channelQueryUserNumMap.remove(copyChannelId);
                                } else {
                                    rejectCallRTS(channelID, copyAccount, Value.string("channelQueryUserNum=", String.valueOf(_num)));
                                }
                            } else {

                                if (time_count < 4000) {
                                    time_count += 500;
                                    mHandler.postDelayed(this, 500);
                                } else {
                                    rejectCallRTS(channelID, copyAccount, "channelQueryUserNum=fail");
                                }


                            }
                        }
                    }
                }
            };

            // callTask was created just above and has not been posted yet, so this finds nothing
            // queued for it.
            mHandler.removeCallbacks(callTask);

            RTSDataImpl _rtsChannel = new RTSDataImpl();
            _rtsChannel.setAccount(account);
            _rtsChannel.setExtra(extra);
            _rtsChannel.setChannelID(channelID);
            if (TextUtils.isEmpty(getChannelID())) {
                callTaskRtsData.put(channelID, _rtsChannel);
                mHandler.postDelayed(callTask, 500);
                channelQueryUser(channelID);
            } else {
                onLockRejectCallRTS(channelID, account, Value.string("已加入频道ChannelID:", getChannelID()));
            }
        }

        @Override
        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
            i("onInviteReceivedByPeer-->channelID:" + channelID + ",account:" + account);
        }

        @Override
        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
            i("--onInviteAcceptedByPeer-->start");
            if (callObserver != null) {
                callObserver.onInviteAcceptedByPeer(channelID, account);
            }
            callTaskRtsData.remove(channelID);
            i("--onInviteAcceptedByPeer-->end");

            channelQueryUser(channelID);
        }

        @Override
        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
            i("--onInviteRefusedByPeer-->start");
            i("--onInviteRefusedByPeer-->channelID:" + channelID);
            i("--onInviteRefusedByPeer-->account:" + account);
            i("--onInviteRefusedByPeer-->uid:" + uid);
            i("--onInviteRefusedByPeer-->s2:" + extra);
            i("--onInviteRefusedByPeer-->end");
            callTaskRtsData.remove(channelID);
            if (callObserver != null) {
                callObserver.rejectCall(channelID, account);
            }

        }

        @Override
        public void onInviteFailed(String channelID, String account, int uid, final int ecode, String extra) {
            i("--onInviteFailed-->start--->");
            i("--onInviteFailed-->account:" + account);
            i("--onInviteFailed-->uid:" + uid);
            i("--onInviteFailed-->ecode:" + ecode);
            i("--onInviteFailed-->s2:" + extra);
            i("--onInviteFailed-->end--->");
            callTaskRtsData.remove(channelID);
            // Every failure clears the pending invite, but the observer is only told about code
            // 700.
            if (callObserver != null && ecode == 700) {
                callObserver.onCallError(channelID, account);
            }
        }

        @Override
        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
            i("--onInviteEndByPeer-->start");
            i("--onInviteEndByPeer-->channelID:" + channelID);
            i("--onInviteEndByPeer-->account:" + account);
            i("--onInviteEndByPeer-->uid:" + uid);
            i("--onInviteEndByPeer-->s2:" + extra);
            i("--onInviteEndByPeer-->end");
            callTaskRtsData.remove(channelID);
            if (callObserver != null) {
                callObserver.onInviteEndByPeer(channelID, account);
            }
        }

        @Override
        public void onInviteEndByMyself(String channelID, String account, int uid) {
            callTaskRtsData.remove(channelID);
            i("--onInviteEndByMyself-->start--->");
            i("--onInviteEndByMyself-->channelID:" + channelID);
            i("--onInviteEndByMyself-->account:" + account);
            i("--onInviteEndByMyself-->uid:" + uid);
            i("--onInviteEndByMyself-->end--->");

        }

        @Override
        public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
            i("--onInviteMsg-->start--->");
            i("--onInviteMsg-->channelID:" + channelID);
            i("--onInviteMsg-->account:" + account);
            i("--onInviteMsg-->uid:" + uid);
            i("--onInviteMsg-->msgType:" + msgType);
            i("--onInviteMsg-->msgData:" + msgData);
            i("--onInviteMsg-->extra:" + extra);
            i("--onInviteMsg-->end--->");

        }

        @Override
        public void onMessageSendError(String messageID, int ecode) {
            i("--onMessageSendError-->start--->");
            i("--onMessageSendError-->messageID:" + messageID);
            i("--onMessageSendError-->ecode:" + ecode);
            i("--onMessageSendError-->end--->");
            if (chatEngine != null) {
                chatEngine.onMessageSendStatus(messageID, false);
            }

        }

        @Override
        public void onMessageSendProgress(String account, String messageID, String type, String data) {

        }

        @Override
        public void onMessageSendSuccess(String messageID) {
            if (chatEngine != null) {
                chatEngine.onMessageSendStatus(messageID, true);
            }
        }

        @Override
        public void onMessageAppReceived(String msg) {
        }

        @Override
        public void onMessageInstantReceive(String account, int uid, String msg) {
            i("--onMessageInstantReceive-->start--->");
            i("--onMessageInstantReceive-->account--->" + account);
            i("--onMessageInstantReceive-->msg--->" + msg);
            i("--onMessageInstantReceive-->end--->");
            receiveMessage(account, msg, System.currentTimeMillis());
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            i("--onMessageChannelReceive-->start--->");
            i("--onMessageChannelReceive-->channelID:" + channelID);
            i("--onMessageChannelReceive-->account:" + account);
            i("--onMessageChannelReceive-->uid:" + uid);
            i("--onMessageChannelReceive-->msg:" + msg);
            i("--onMessageChannelReceive-->end--->");

            // Only messages for the current channel are handled, and messages sent from this
            // account are skipped so the sender does not process its own broadcast.
            if (TextUtils.equals(getChannelID(), channelID) && !TextUtils.equals(getAccount(), account)) {
                receiveMessage(account, msg, System.currentTimeMillis());
            }

        }

        @Override
        public void onLog(String txt) {
            L.i(getLogTag(), "log-->" + txt);
            if (mLog.get()) {
                ALogUtil.d(getLogTag(), txt);
            }
        }

        @Override
        public void onInvokeRet(String s, String s1, String extra) {

        }

        @Override
        public void onMsg(String fromAccount, String sessionID, String msg) {
        }

        @Override
        public void onUserAttrResult(String account, String name, String value) {

        }

        @Override
        public void onUserAttrAllResult(String account, String value) {

        }

        @Override
        public void onError(String name, int ecode, String desc) {

        }


        @Override
        public void onQueryUserStatusResult(String name, String status) {

        }

        @Override
        public void onDbg(String s, byte[] bytes) {

        }

        @Override
        public void onBCCall_result(String callName, String result, String extra) {

        }


    }
}
