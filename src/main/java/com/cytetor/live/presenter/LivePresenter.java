/*
 * Runs the screen for a live lesson call. create picks a classroom, pad or phone layout and builds
 * the RTC engine, the RTM client and a Module shared by the call, stage, tips and optional debug
 * panels. It may start screen recording when remote config allows it and storage is above a limit,
 * and it arms a 15-second connect timeout. The accept, reject, cancel, hang-up and end callbacks
 * leave channels on both clients and then call onFinish, which finishes the activity once. destroy
 * tears down in a fixed order: timeout, timestamps, panels, engine, module, sound, recorder.
 */
package com.cytetor.live.presenter;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatKit;
import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.chat.kit.custom.DefalutP2PSessionCustomization;
import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.card.CardCompat;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.module.Chat;
import com.cytetor.live.module.Data;
import com.cytetor.live.panel.CallPanel;
import com.cytetor.live.panel.DebugPanel;
import com.cytetor.live.panel.Panel;
import com.cytetor.live.panel.TipsPanel;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.stage.LiveStage;
import com.cytetor.live.stage.StagePanel;
import com.cytetor.live.stage.WebStage;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.record.KsyRecordScreenPresenter;
import com.cytetor.record.RecordSendTask;
import com.cytetor.record.base.LiveRecordPresenter;
import com.cytetor.rtc.AgoraRtcEngine;
import com.cytetor.rtc.IRtcEngine;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.ralberen.CoreKit;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.clean.PresenterCompat;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.session.fragment.TMessageDialogFragment;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.rtm.OnRtmMessageListener;
import org.prisavex.framework.util.StringCompat;

/**
 * This presenter is handed three times to the Module constructor in create, so panels reach chat,
 * live-state and RTM callbacks through it.
 */
public class LivePresenter extends MediaPresenter implements Chat, OnLiveStateListener, OnRtmMessageListener {
    final String TAG = "LivePresenter";

    /**
     * Built from the launching intent in create. Most callbacks read it for the lesson number,
     * channel id, teacher and incoming flag.
     */
    private Data data;
    private com.cytetor.live.module.Module module;
    private IRtcEngine rtcEngine;
    /**
     * Obtained from IRtmClient.getInstance(). destroyEngine clears the listeners and channel
     * settings set on it before dropping the reference.
     */
    private IRtmClient rtmClient;
    private View parentView;
    /**
     * startTime is set in create and endTime in destroyState. Their difference is logged as class
     * time and sent with the log upload.
     */
    private long startTime;
    private long endTime;

    private Panel callPanel;
    private StagePanel livePanel;
    private Panel tipsPanel;
    private Panel debugPanel;
    /**
     * Set by the first onFinish. It lets later onFinish calls return early once the activity is
     * destroyed, and it stops the timeout task from ending the session again.
     */
    private boolean finishFlag = false;
    /**
     * Set only when recording is wanted but storage is too low. It is queued only in
     * onAcceptSession and dropped in destroyTask.
     */
    private Runnable minStorageTask = null;
    TMessageDialogFragment mMessageDialogFragment;
    /*系统录屏录音的Presenter*/
    private LiveRecordPresenter mRecordPresenter;

    @Override
    public int getLayoutId() {
        // No layout id is given here; create picks one of three layouts itself through
        // setContentView.
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void create(Bundle sis) {
        // Starts with cutout mode NEVER. The phone branch switches it to SHORT_EDGES, and
        // setLandscape does the same only on notched devices.
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }

        boolean isPad = LiveCompat.isPad(getActivity());
        startTime = System.currentTimeMillis();
        L.i(TAG, "-->create");
        L.i(TAG, StringCompat.string("-->deviceType:isPad=", isPad));
        data = new Data(getIntent(), isPad);

        // Classroom and pad layouts are always landscape. Phone is forced to portrait only when
        // the activity is recreated with saved state; on a first launch the existing requested
        // orientation is kept.
        if (data.classRoom) {
            setLandscape();
            Log.e(TAG, "room");
            setContentView(R.layout.rts_v2_room_activity);
        } else if (isPad) {
            // The returned instance is discarded, so the call only makes sure the manager exists
            // before the pad panels are built.
            TipsEventManager.getInstance();
            setLandscape();
            Log.e(TAG, "room1");
            setContentView(R.layout.rts_v2_activity_pad);
        } else {
            if (sis != null) {
                setPortrait();
            }
            Log.e(TAG, "room2");
            setContentView(R.layout.rts_v2_activity_phone);
            //按主题设置窗口背景色
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                // Other theme strings keep the default window background. The theme check is
                // inside the API 28 branch, so older devices get no color.
                if (TextUtils.equals(CoreKit.getSplashTheme(), "joy")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E50012")));
                } else if (TextUtils.equals(CoreKit.getSplashTheme(), "quavovo")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3891CD")));
                }
            }
        }

        parentView = findViewById(R.id.rts_layout);
        rtmClient = IRtmClient.getInstance();
        // Cleared here at the start and cleared again in destroyEngine.
        rtmClient.setCallUiTimeOut(false);

        rtcEngine = new AgoraRtcEngine();

        // The engine and the module refer to each other: the module gets the engine here, and
        // setModule gives it the module on the next lines.
        module = new com.cytetor.live.module.Module(getActivity(), rtcEngine, rtmClient, this, this, this);
        getState().setLessonId(data.lessonNo);
        rtcEngine.setModule(module);
        rtcEngine.setChannelId(data.channelID);
        // Audio-only mode is the inverse of data.video, and local video is switched on only for
        // video lessons.
        rtcEngine.setAudio(!data.video);
        if (data.video) {
            rtcEngine.setEnableVideo(true);
            rtcEngine.enableLocalVideo(true);
        }
        rtcEngine.setIncoming(data.isIncoming);
        rtcEngine.setClassRoom(data.classRoom);
        rtcEngine.setStateBridge(getState());
        // create is called only after every setter above has run, so it sees the final channel,
        // audio/video, incoming, classroom and state bridge settings.
        rtcEngine.create(data.account, data.channelID, data.lessonNo);
        this.callPanel = new CallPanel(data, module, parentView);
        //视频课使用LiveStage，否则使用WebStage
        if (data.video) {
            this.livePanel = new LiveStage(data, module, parentView);
        } else {
            this.livePanel = new WebStage(data, module, parentView);
        }
        this.tipsPanel = new TipsPanel(data, module, parentView);
        // The debug panel exists only in debug builds with module.rtcDebug set. Otherwise the
        // debug container is hidden, if the chosen layout has one.
        if (CoreKit.isDebug() && module.rtcDebug) {
            this.debugPanel = new DebugPanel(data, module, parentView);
        } else {
            View debugStage = findViewById(R.id.debug_layout);
            if (debugStage != null) {
                debugStage.setVisibility(View.GONE);
            }
        }

        // A static call that acts on the panels constructed just above, so it must come after all
        // of them exist.
        Panel.createViews();
        module.rtmClient.addOnRtmMessageListener(this);

        // Both this value and the rtc.record.min.storage limit, default 1024, go through the same
        // comparison. For example 900 against 1024 shows the toast and builds minStorageTask
        // instead of a recorder.
        long availableSize = StorageUtil.getAvailableExternalSize(true);
        L.i(TAG, StringCompat.string("AvailableExternalSize:", availableSize));
        // 学生录屏
        if (mRecordPresenter == null) {
            // A missing remote flag reads as false, which means no recording.
            boolean recordEnable = ApolloCompat.enable("rtc.record.ksvc_v2", false);
            long limitLength = ApolloCompat.readConfLong("rtc.record.min.storage", 1024);
            //需要录制屏幕，并且录屏开关开启
            if (data.recordScreen && recordEnable) {
                //存储空间大于配置的最小值
                if (availableSize > limitLength) {
                    mRecordPresenter = new KsyRecordScreenPresenter(getActivity(), data.lessonNo,
                            data.lesson_start_time, data.teacherId, data.recordQuality);
                    mRecordPresenter.create(sis);
                } else {//存储空间不足
                    showToast(R.string.label_rtc_record_min_storage, 1);
                    // Reports error code "err110" with the lesson, teacher, account and start
                    // time. It is not run here; onAcceptSession queues it, so it is only reported
                    // once a lesson is accepted.
                    minStorageTask = new Runnable() {
                        @Override
                        public void run() {
                            RecordSendTask.reportRecordVideoInfo(data.lessonNo, data.teacherId,
                                    AccountCompat.getAccountUid(), data.lesson_start_time, "err110");
                        }
                    };
                }
            }
        }

        if (Lite.task != null) {
            // 15 * 1000 = 15000 ms. If the call is still not connected by then,
            // callUiJoinTimeOutTask ends the session. destroyTask removes it.
            Lite.task.uiTime(15 * 1000, callUiJoinTimeOutTask);
        }

        L.pingAsyn();
        // 异步更新短语信息
        PhraseCompat.updateAsyn();
    }

    @Override
    public boolean isVideo() {
        // Before create has built data, this falls back to the superclass answer.
        if (data != null) {
            return data.video;
        }
        return super.isVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration object is ignored; only the recorder is notified through the
        // no-argument overload.
        onConfigurationChanged();
    }

    @Override
    public void resume() {
        L.i(TAG, "-->resume");
        //恢复屏幕视频录制
        if (mRecordPresenter != null) {
            mRecordPresenter.resume();
        }
        // Every panel gets onResume, but only the live and debug panels get onPause and onStop.
        // The call and tips panels are next touched at destroy.
        this.livePanel.onResume();
        this.tipsPanel.onResume();
        this.callPanel.onResume();
        if (this.debugPanel != null) {
            this.debugPanel.onResume();
        }

        // Called after the panels resume, so the UI state turns on only once they are active
        // again.
        getState().updateUiState(true);
    }

    @Override
    public void pause() {
        L.i(TAG, "-->pause");
        if (this.livePanel != null) this.livePanel.onPause();
        if (this.debugPanel != null) debugPanel.onPause();
        //暂停屏幕视频录制
        if (mRecordPresenter != null) {
            mRecordPresenter.pause();
        }
    }

    @Override
    public void stop() {
        L.i(TAG, "-->stop");
        if (this.livePanel != null) this.livePanel.onStop();
        if (this.debugPanel != null) debugPanel.onStop();
        //停止录制屏幕视频
        if (mRecordPresenter != null) {
            mRecordPresenter.stop();
        }
    }

    @Override
    public void onActivityFinish() {
        //如果不是下课 放弃学分卡结果 退出
        if (!CardCompat.isEndOfCourse()) {
            CardCompat.clear();
        } else {//如果是下课 接口后台处理
            if (data != null) {
                // Uses the same API call as onAcceptSession, but with false as the last argument.
                String uid = AccountCompat.getAccountUid();
                CardCompat.runApiAsyn(data.lessonNo, uid, false);
            }
        }
    }

    /**
     * Must run before destroyEngine, which passes endTime to the log upload.
     */
    void destroyState() {
        L.i(TAG, ":destroyState");
        endTime = System.currentTimeMillis();
    }

    void destroyPanel() {
        L.i(TAG, ":destroyPanel");
        // The dialog is dismissed only if it is showing. The reference is then cleared so
        // isShowChatFragment and onActivityResult stop using it.
        if (mMessageDialogFragment != null) {
            if (mMessageDialogFragment.isShowUI()) mMessageDialogFragment.dismiss();
            mMessageDialogFragment = null;
        }
        // Destroys every registered panel before the fields are nulled, so later pause or stop
        // calls skip them through their null checks.
        Panel.callDestroy();
        callPanel = null;
        livePanel = null;
        tipsPanel = null;
        debugPanel = null;
    }

    void destroyEngine() {
        L.i(TAG, ":destroyEngine++");
        // Leaves call channels first, and only if the RTS connection is up, while rtmClient and
        // rtcEngine are still set.
        releaseSession();
        if (rtmClient != null) {
            // The id is read before setChannelID(null) because leaveChannel, endSession and the
            // log report below still need it.
            String channelID = rtmClient.getChannelID();
            rtmClient.setOnCallRouteListener(null);
            rtmClient.setOnChannelJoinListener(null);
            rtmClient.removeOnRtmMessageListener(this);
            // The channel is left only if it was joined.
            if (rtmClient.getChannelJoined()) {
                rtmClient.leaveChannel(channelID);
            }
            rtmClient.setChannelID(null);
            rtmClient.setChannelCallAccount(null);
            rtmClient.setCallUiTimeOut(false);
            rtmClient.endSession(channelID);
            //上传日志
            if (LogFileClient.getInstance() != null) {
                // The log file path is read here, before rtcEngine.destroy below. The upload sends
                // account, channel and the start and end times from destroyState.
                String logFile = rtcEngine.getLogFile();
                LogFileClient.getInstance().reportFile(ChatKit.getAccount(), logFile, channelID, startTime, endTime);
            }
        }
        if (this.rtcEngine != null) {
            this.rtcEngine.destroy();
            this.rtcEngine = null;
        }
        this.rtmClient = null;
        L.i(TAG, ":destroyEngine--");
    }

    void destroyContainer() {
        L.i(TAG, ":destoryContainer");
        // The module is torn down after the engine and client it wraps have been released.
        if (this.module != null) {
            this.module.destroy();
            this.module = null;
        }
    }

    void destroyMedia() {
        L.i(TAG, ":destroyMedia");
        // SoundPlayer is a shared instance, so playback is stopped and its resources disposed here
        // rather than through any panel.
        SoundPlayer.instance().stop();
        SoundPlayer.instance().dispose();
    }

    void destroyTask() {
        L.i(TAG, ":destroyTask");
        this.minStorageTask = null;
        // Removing the pending timeout keeps it from calling onEndSession after teardown.
        if (Lite.task != null && callUiJoinTimeOutTask != null) {
            Lite.task.uiRemove(callUiJoinTimeOutTask);
        }
    }

    @Override
    public void destroy() throws DestroyException {
        // After the superclass, steps run in a fixed order: tasks, state, panels, engine, module
        // and sound, then the recorder last.
        super.destroy();
        L.i(TAG, "destroy");
        destroyTask();
        destroyState();
        destroyPanel();
        destroyEngine();
        destroyContainer();
        destroyMedia();
        // endTime - startTime is in milliseconds. For example, 1000 and 61000 give 60000, which
        // DataUtil.foramtTime formats for the log.
        L.i(TAG, new String[]{"classTime->", DataUtil.foramtTime(endTime - startTime)});
        //停止录屏，mRecordPresenter可能为空
        PresenterCompat.destroy(mRecordPresenter);
    }

    @Override
    public void onConfigurationChanged() {
        //配置变化时通知录屏
        if (mRecordPresenter != null) {
            mRecordPresenter.onConfigurationChanged();
        }
    }

    //权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult");
        //回调到Panel处理
        Panel.callOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        // Any exception from the chat fragment or the recorder is printed and swallowed. The
        // method always returns false.
        try {
            // The chat fragment gets results only while it is shown. The recorder gets every
            // result whatever the request code.
            if (isShowChatFragment() && mMessageDialogFragment != null) {
                mMessageDialogFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (mRecordPresenter != null) {
                mRecordPresenter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void logout() {
        try {
            // Action 5 is above -1, so onEndLesson(5) is recorded before leaving. Any exception
            // during the shutdown is ignored.
            onEndSession(5, "logoutAccount");//账号退出 关闭页面
        } catch (Exception e) {
        }
    }

    private void setLandscape() {
        //刘海屏适配
        if (Build.VERSION.SDK_INT >= 28 && StatusBarCompat.isBangs(getActivity())) {
            try {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            } catch (Exception ignored) {
            }
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    private void setPortrait() {
        // Requests portrait only when the current request differs.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /*
     *  启动Chat By live Panel
     * */
    @Override
    public void openChat() {
        // Chat opens only while the RTS connection is up and data exists.
        if (EngineActivity.isRTS_CONNECTED()) {
            if (data != null) {
                Bundle bundle = getIntent().getExtras();
                // The extras are copied into a new Bundle, so the teacher account, title, session
                // type and customization are not written into the intent's own bundle.
                Bundle extras = new Bundle(bundle);
                extras.putString("account", data.teacherId);
                extras.putString("account_title", data.teacherName);
                extras.putSerializable("type", SessionTypeEnum.P2P);
                extras.putSerializable("customization", new DefalutP2PSessionCustomization());
                // Kept so isShowChatFragment, onActivityResult and destroyPanel can reach the open
                // dialog.
                mMessageDialogFragment = TMessageDialogFragment.show(getActivity(), extras);
            }
        }
    }

    /*
     *  Chat Fragment 是否打开
     * */
    @Override
    public boolean isOpenChat() {
        return isShowChatFragment();
    }

    /*
     *  发送Chat By live Panel
     * */
    @Override
    public void sendChat(UMessage message) {
        // Does nothing when the chat engine factory has no instance.
        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().sendP2PMessage(message);
        }
    }

    @Override
    public void onEndSession(int action, String desc) {
        // The timeout passes -1, which skips onEndLesson; hang-up passes 1 and logout passes 5.
        if (action > -1) {
            getState().onEndLesson(action);
        }
        L.i(TAG, "onEndSession->action=", action, " desc=", desc);
        getState().updateRtcState(false);//主动结束
        String sid;
        if (this.data != null) {
            sid = this.data.channelID;
            // Only an outgoing call ends the call session. Both directions then leave the channel,
            // using an empty id when data is missing.
            if (!this.data.isIncoming) {
                this.rtmClient.endCallSession(sid);
            }
        } else {
            sid = "";
        }
        if (this.rtmClient != null) {
            this.rtmClient.leaveChannel(sid);
        }
        if (this.rtcEngine != null) {
            this.rtcEngine.leaveChannel();
        }
        // The stage leaves its channel after both clients, and then the activity finishes.
        livePanel.leaveChannel();
        onFinish();
    }


    /*
     *  chat fragment是否已经被显示处理
     * */
    boolean isShowChatFragment() {
        // Counts as shown if the fragment's dialog is showing or the fragment itself reports
        // isShowUI.
        if (mMessageDialogFragment != null) {
            Dialog dialog = mMessageDialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
            if (mMessageDialogFragment.isShowUI()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAcceptPreloading() {

    }

    @Override
    public void onAcceptView() {
        acceptView();
    }

    @Override
    public void onAcceptStartDownload() {
    }

    @Override
    public void onAcceptSession() {
        // Steps on accept: mark RTC active, join the RTC channel, clear push notifications, call
        // the credit-card API with true, report the lesson event, queue the low-storage report,
        // then start the recorder.
        getState().updateRtcState(true);// 以接受的方式进入课堂
        boolean classRoom = this.data.classRoom;
        if (this.rtcEngine != null) {
            this.rtcEngine.joinChannel();
        }
        Push push = Push.getInstance();
        if (push != null) {
            push.clearNotifications();
        }
        //请求学分卡接口
        if (this.data != null) {
            String uid = AccountCompat.getAccountUid();
            CardCompat.runApiAsyn(data.lessonNo, uid, true);
        }
        //用户进入课堂进行上报信息
        String webBoardType = "0";
        String webBoardUri = "none";
        if (this.data != null) {
            webBoardType = this.data.webBoardType;
            webBoardUri = this.data.webBoardUri;
        }
        // Web board type and URI default to "0" and "none" when data is missing. The event code is
        // 1 here and 4 on reject.
        LessonEvent event = LessonEvent.build(1, webBoardUri, webBoardType);
        event.setLid(getState().getLessonId());
        ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson",
                null, event.toJSONObject()));

        //存储空间不足的上报任务加入队列执行
        if (minStorageTask != null) {
            Lite.task.queueTask(minStorageTask);
        }
        //接课后执行录屏操作
        if (mRecordPresenter != null) {
            mRecordPresenter.onAccept();
        }
    }

    @Override
    public void onRejectSession() {
        //记录学生拒绝通话
        WebCallRecordCompat.saveStudentRejectSession(data.teacherName, data.lessonNo);
        // Sends the rejection, leaves the RTC channel and finishes; the event below is reported
        // after that.
        this.rejectSession();
        //上报拒绝事件
        if (this.data != null) {
            LessonEvent event = LessonEvent.build(4);
            event.setLid(getState().getLessonId());
            ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson",
                    null, event.toJSONObject()));
        }
    }

    @Override
    public void onCancelSession() {
        getState().updateRtcState(false);//主动取消
        //记录学生取消通话
        WebCallRecordCompat.saveStudentCancelSession(data.teacherName, data.lessonNo);
        this.cancelSession();
    }

    @Override
    public void onHangUpSession() {
        //记录学生结束通话
        WebCallRecordCompat.saveStudentEndSession(data.teacherName, data.lessonNo);
        // Hang-up goes through onEndSession with action 1, so the lesson end is recorded.
        this.onEndSession(1, "user-click");
    }

    @Override
    public void onFinishSession() {
        // Finishes without leaving channels here; destroy's releaseSession leaves them if the RTS
        // connection is still up.
        onFinish();
    }

    @Override
    public void hideStatusTips(boolean visibility) {

    }

    @Override
    public void showStatusTips(String key, String tips, JSONObject body, String state) {

    }

    @Override
    public void onNetworkStatus() {

    }

    /**
     * Switches to landscape, lets every panel move to its accepted views and live content, then
     * stops any sound playing.
     */
    private void acceptView() {
        setLandscape();
        Panel.acceptViews();
        Panel.acceptLives();
        SoundPlayer.instance().stop();
    }

    private void rejectSession() {
        L.i(TAG, "user-click-rejectSession");
        // The rejection goes to the session's channel and account with a fixed reason text. It is
        // sent only when the incoming session info exists.
        if (rtmClient != null
                && this.data.sessionInfo != null) {
            rtmClient.rejectCallSession(data.sessionInfo.getChannelId(), data.sessionInfo.getAccount(), "学生拒绝");
        }
        if (this.rtcEngine != null) {
            this.rtcEngine.leaveChannel();
        }
        onFinish();
    }

    private void cancelSession() {
        L.i(TAG, "cancelSession()");
        // Uses the same split as releaseSession: an incoming call leaves the session's channel,
        // and an outgoing call ends its own call session.
        if (data.isIncoming) {
            if (rtmClient != null && data.sessionInfo != null) {
                rtmClient.leaveChannel(data.sessionInfo.getChannelId());
            }
        } else {
            if (rtmClient != null && data.channelID != null) {
                rtmClient.endCallSession(data.channelID);
            }
        }
        if (this.rtcEngine != null) {
            this.rtcEngine.leaveChannel();
        }
        onFinish();
    }

    private void releaseSession() {
        // Skipped when the RTS connection is down, so teardown after a failed connect touches no
        // channel.
        if (EngineActivity.isRTS_CONNECTED()) {
            L.i(TAG, "-->releaseSession()");
            if (data != null) {
                if (data.isIncoming) {
                    if (rtmClient != null && data.sessionInfo != null) {
                        rtmClient.leaveChannel(data.sessionInfo.getChannelId());
                    }
                } else {
                    if (rtmClient != null && data.channelID != null) {
                        rtmClient.endCallSession(data.channelID);
                    }
                }
                if (this.rtcEngine != null) {
                    this.rtcEngine.leaveChannel();
                }
            }
        }
    }

    private void onFinish() {
        L.i(TAG, "-->onFinish() ", finishFlag);
        SoundPlayer.instance().stop();
        // The first call always goes on. A repeat call stops here only once the activity is
        // destroyed; otherwise it still checks isFinishing before calling finish.
        if (finishFlag) {
            if (ActivityUtil.isDestroyed(getActivity())) {
                return;
            }
        }
        finishFlag = true;
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    //-----------------------------------Listener------------------------------------

    @Override
    public void onLiveStateChange(int state) {
        // State 1 turns headset mode on, and states 2 and 4 turn it off. Any other state leaves it
        // unchanged.
        if (state == 1) {
            SoundPlayer.setHeadsetOn(true);
        } else if (state == 2) {
            SoundPlayer.setHeadsetOn(false);
        } else if (state == 4) {
            SoundPlayer.setHeadsetOn(false);
        }
    }

    @Override
    public void onRtmReceiveMessage(java.lang.String account, int msgType, java.lang.String msgContent) {
        // Direct messages are forwarded with the channel flag false and no channel id, and msgType
        // is dropped. Channel messages below pass true and their id.
        LiveRtcApi.receiveMessage(false, null, account, msgContent);
    }

    @Override
    public void onRtmReceiveChannelMessage(java.lang.String channelId, java.lang.String account, int msgType, java.lang.String msgContent) {
        LiveRtcApi.receiveMessage(true, channelId, account, msgContent);
    }

    // 呼叫界面超时仍未连接则结束会话
    Runnable callUiJoinTimeOutTask = new Runnable() {
        @Override
        public void run() {
            // Both conditions are needed: a connected call or a finish already under way cancels
            // the timeout's effect.
            if (!EngineActivity.isRTS_CONNECTED() && !finishFlag) {
                onEndSession(-1, "auto-callui-no-action-timeout");
            }
        }
    };

}
