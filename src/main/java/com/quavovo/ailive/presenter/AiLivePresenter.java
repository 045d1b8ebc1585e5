/*
 * Drives the live-lesson screen: create prepares the window, builds AiData from the intent,
 * inflates the layout, and builds the call, live and optional debug stages over one shared
 * AiModule. It may also start screen recording, and it schedules a 15-second timeout that ends the
 * session if nothing has connected or been accepted. Lifecycle calls are forwarded to the stages,
 * the record presenter and the shared ViewState. Session callbacks either switch the stages to the
 * live view or end in onFinish, which finishes the activity. Status tips appear one at a time in a
 * banner that a HideTask hides; tips that arrive while it is visible are queued and drained
 * through hasNextShow and showViewQueue, with this presenter passed to each HideTask as its
 * listener.
 */
package com.quavovo.ailive.presenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.presenter.MediaPresenter;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.record.RecordSendTask;
import com.cytetor.record.base.LiveRecordPresenter;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.tips.TipItem;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.ralberen.CoreKit;
import com.ralberen.common.util.StatusBarCompat;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.util.JSONCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.AiSizeCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.CallStage;
import com.quavovo.ailive.module.panel.LiveStage;
import com.quavovo.ailive.module.panel.Stage;
import com.quavovo.ailive.module.panel.impl.CallStageImpl;
import com.quavovo.ailive.module.panel.impl.DebugStageImpl;
import com.quavovo.ailive.module.panel.impl.LiveStageImpl;
import com.quavovo.ailive.record.AiRecordPresenter;
import com.quavovo.ailive.state.ViewState;
import com.quavovo.ailive.task.HideTask;
import com.quavovo.ailive.task.OnHideListener;
import com.quavovo.ailive.view.ViewFactoryImpl;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

/**
 * 主界面控制类, class time  计算
 */
public class AiLivePresenter extends MediaPresenter implements OnLiveStateListener, OnHideListener, View.OnClickListener {

    final String TAG = "AiLivePresenter";

    private ViewSwitcher.ViewFactory viewFactory;

    /**
     * Set by onFinish; it stops the join timeout from ending the session again and lets a repeated
     * onFinish return early once the activity is destroyed.
     */
    private boolean finishFlag = false;
    /**
     * Built only when free storage is at or below the recording threshold; it is queued in
     * onAcceptSession, so the "err110" report is sent only after the lesson is accepted.
     * destroyTask clears it.
     */
    private Runnable minStorageTask = null;
    /**
     * Scheduled 15 s after create. It ends the session only if the RTS connection is down,
     * onFinish has not run and onAcceptStartDownload has not set userAccept. It passes action -1,
     * so onEndSession skips onEndLesson.
     */
    Runnable callUiJoinTimeOutTask = new Runnable() {
        @Override
        public void run() {
            if(!EngineActivity.isRTS_CONNECTED() && !finishFlag && !userAccept) {
                onEndSession(-1, "auto-callui-no-action-timeout");
            }
        }
    };

    /**
     * Together with endTime, gives the class time logged in destroy.
     */
    private long startTime;
    private long endTime;
    private ViewGroup status_layout;
    private TextSwitcher statusTips;
    private View btn_actionbar_back_ailive;
    /**
     * Banner background used when a TipItem carries color 0.
     */
    private int tipsColor;

    private CallStage callPanel;
    private LiveStage livePanel;
    private Stage debugPanel;


    private View rootView;
    private AiModule module;
    private AiData data;

    /**
     * Set only in onAcceptStartDownload; once true, the join timeout does nothing.
     */
    private boolean userAccept = false;
    /**
     * The single pending hide for the banner; every show removes the previous one before
     * scheduling a new one, so only one can be pending.
     */
    private HideTask mHideTask;
    /**
     * Plain tips stay 5000 ms; tips with an action stay 10000 ms, giving the user time to press
     * the action button.
     */
    private final long HIDE_TOAST = 5 * 1000L; //5s
    private final long HIDE_ACTION_TOAST  = 10 * 1000; // 10s

    /**
     * FIFO of tips that arrived while the banner was visible: appended at the end, taken from
     * index 0.
     */
    private List<TipItem> toastQueue = new ArrayList<>();
    /**
     * Shared singleton taken in the constructor; destroy calls its destroy and then
     * ViewState.release.
     */
    private ViewState mViewState;

    /**
     * 录屏功能
     */
    LiveRecordPresenter mRecordPresenter;


    public AiLivePresenter() {
        mViewState = ViewState.getInstance();
    }

    @Override
    public void create(Bundle savedInstanceState) {

        // Cutout mode starts as NEVER on API 28+; the phone branch below overrides it with
        // SHORT_EDGES, and on a pad setLandscape may do the same.
        final Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }

        final boolean pad = LiveCompat.isPad(getActivity());


        startTime = System.currentTimeMillis();

        L.i(TAG, "create", ",pad=", pad);

        data = new AiData(getIntent(), pad);


        // Both branches inflate the same layout. The pad branch also touches the TipsEventManager
        // singleton and forces landscape before inflating.
        if (pad) {
            //处理安全区
            //横屏设置
            TipsEventManager.getInstance();
            setLandscape();

            setContentView(R.layout.lib_ailvie_phone_v1);

        } else {
            setContentView(R.layout.lib_ailvie_phone_v1);
            if(Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                // On API 28+ phones the window background takes a theme-specific color chosen by
                // the splash theme name; other themes keep the default.
                if(TextUtils.equals(CoreKit.getSplashTheme(),"joy")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E50012")));
                } else if(TextUtils.equals(CoreKit.getSplashTheme(),"quavovo")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3891CD")));
                }
            }
        }

        rootView = findViewById(R.id.ailve_home_layout);
        status_layout = (ViewGroup) findViewById(R.id.status_layout);
        statusTips = (TextSwitcher) findViewById(R.id.tv_status);
        btn_actionbar_back_ailive = findViewById(R.id.btn_actionbar_back_ailive);
        viewFactory = new ViewFactoryImpl();
        // statusTips is null-checked here, and the tip methods skip work while it is null.
        if (statusTips != null) {
            statusTips.setFactory(viewFactory);
        }
        btn_actionbar_back_ailive.setOnClickListener(this);

        module = new AiModule(getActivity(), this, this, data);
        getState().setLessonId(data.lessonNo);

        callPanel = new CallStageImpl(data, module, rootView);
        // The call stage receives RTM call-route events until destroyEngine clears the listener.
        IRtmClient.getInstance().setOnCallRouteListener(callPanel);
        livePanel = new LiveStageImpl(data, module, rootView);

        // The debug stage exists only in debug builds with module.aiDebug set; otherwise
        // debugPanel stays null and is still passed to every Stage.call* helper.
        if(CoreKit.isDebug() && module.aiDebug) {
            debugPanel = new DebugStageImpl(data, module, rootView);
        }

        tipsColor = ContextCompat.getColor(getActivity(), R.color.ailvie_status_background);


        Stage.callCreateView(callPanel, livePanel, debugPanel);
        //设置尺寸
        AiSizeCompat.setupLayout(getActivity(), data.isPad);

        // Free external storage is compared with the "rtc.record.min.storage" config (default
        // 1024). For example, 900 against 1024 fails, so no recorder is made, a toast appears and
        // the delayed report task is built.
        long available = StorageUtil.getAvailableExternalSize(true);

        L.i(TAG, StringCompat.string("AvailableExternalSize:",available));

        if(mRecordPresenter == null){
            ApolloCompat.enable("ai.record.ksvc_v2", false);
            long limitSize = ApolloCompat.readConfLong("rtc.record.min.storage", 1024);
            // Recording is allowed only for start types "1", "2" and "3"; type "3" also forces
            // recording quality 4 in place of data.recordQuality.
            boolean isQuickStart = TextUtils.equals(data.startType,"3");
            boolean availableRecord = TextUtils.equals(data.startType,"1")
                    || TextUtils.equals(data.startType,"2")
                    || isQuickStart;

            if(data.recordScreen && availableRecord){
                if(available > limitSize) {

                    int quality = data.recordQuality;
                    if(isQuickStart) {
                        quality = 4;
                    }

                    mRecordPresenter = new AiRecordPresenter(
                            getActivity(),
                            module,
                            data.lessonNo,
                            data.lesson_start_time,
                            data.teacherId,
                            quality);
                    mRecordPresenter.create(savedInstanceState);
                } else {
                    showToast(R.string.label_rtc_record_min_storage, 1);
                    minStorageTask = new Runnable() {
                        @Override
                        public void run() {
                            RecordSendTask.reportRecordVideoInfo(data.lessonNo, data.teacherId, AccountCompat.getAccountUid(), data.lesson_start_time, "err110");
                        }
                    };
                }

            }
        }

        // Arms the join timeout; destroyTask removes it so it cannot fire after teardown.
        if(Lite.task != null) {
            Lite.task.uiTime(15 * 1000L, callUiJoinTimeOutTask);
        }

    }

    @Override
    public void onClick(View view) {
        // The button's tag holds the TipItem currently shown. "exit" finishes the session through
        // module.session. "openWebView" opens a full-screen web dialog built from the tip's url
        // and h5 fields, but only when the tip has data, and then hides the banner and clears the
        // queue. Any other action does nothing.
        if (view.getId() == R.id.btn_actionbar_back_ailive) {
            TipItem tipItem = (TipItem) view.getTag();
            if (tipItem != null) {
                if (TextUtils.equals(tipItem.action, "exit")) {
                    module.session.onFinishSession();
                } else if (TextUtils.equals(tipItem.action, "openWebView")) {
                    JSONObject json = tipItem.data;
                    if (json != null) {
                        AiWebDialog dialog = new AiWebDialog(module.activity, R.style.color_dialog_fullscreen);
                        dialog.setUrl(JSONCompat.readString("url", json), JSONCompat.readString("h5appid", json),
                                JSONCompat.readString("h5appindex", json), JSONCompat.readString("h5apppath", json),
                                JSONCompat.readString("h5parameter", json));
                        dialog.show();
                    }
                    module.views.hideStatusTips(true);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both overloads end up forwarding only to the record presenter.
        onConfigurationChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void resume() {
        L.i(TAG, "resume");

        // Resume starts the recorder before the stages; pause and stop run in the reverse order,
        // stages first.
        if(mRecordPresenter != null){
            mRecordPresenter.resume();
        }

        Stage.callResume(livePanel, callPanel, debugPanel);
        getState().updateUiState(true);
        mViewState.resume();
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        Stage.callPause(livePanel, callPanel, debugPanel);

        if(mRecordPresenter != null){
            mRecordPresenter.pause();
        }

        mViewState.pause();
    }

    @Override
    public void stop() {
        L.i(TAG,"stop");
        Stage.callStop(livePanel, callPanel, debugPanel);

        if(mRecordPresenter != null){
            mRecordPresenter.stop();
        }

        mViewState.stop();
    }




    /**
     * Captures the end of class time before the stages and engine are torn down.
     */
    void destroyState() {
        L.i(TAG, "destroyState");
        endTime = System.currentTimeMillis();
    }

    void destroyPanel() {
        L.i(TAG, "destroyPanel");
        // Stages are destroyed in the order call, debug, live and then dropped, so later callbacks
        // see null panels.
        Stage.callDestroy(callPanel, debugPanel, livePanel);
        callPanel = null;
        debugPanel = null;
        livePanel = null;
    }

    void destroyEngine() {
        L.i(TAG,"destroyEngine++");
        releaseSession();
        // The channel id is read before setChannelID(null) because leaveChannel and endSession
        // both need it. Clearing the listeners first keeps engine callbacks from reaching
        // destroyed stages.
        IRtmClient engine = IRtmClient.getInstance();
        if(engine != null) {
            String channelId = engine.getChannelID();
            engine.setOnCallRouteListener(null);
            engine.setOnChannelJoinListener(null);
            if (engine.getChannelJoined()) {
                engine.leaveChannel(channelId);
            }
            engine.setChannelID(null);
            engine.setChannelCallAccount(null);
            engine.setCallUiTimeOut(false);
            engine.endSession(channelId);
        }
        L.i(TAG,"destroyEngine--");
    }

    /**
     * AiModule is destroyed after the engine has been released; data is only dropped.
     */
    void destoryContainer() {
        L.i(TAG,"destoryContainer");
        if(module != null) {
            module.destroy();
            module = null;
        }

        if(data != null) {
            data = null;
        }
    }

    void destroyMedia() {
        L.i(TAG, "destroyMedia");
        SoundPlayer.destroy();
    }

    void destroyTask() {
        L.i(TAG,"destroyTask");
        minStorageTask = null;
        // The timeout is removed before the field is nulled; a second destroyTask call skips the
        // removal because of the null check.
        if(Lite.task != null && callUiJoinTimeOutTask != null) {
            Lite.task.uiRemove(callUiJoinTimeOutTask);
        }
        callUiJoinTimeOutTask = null;
    }

    /**
     * Teardown order is super, click listener, ViewState, tasks, end time, stages, engine, module,
     * sounds. The logged class time is endTime - startTime; for example, created at 1,000,000 ms
     * and destroyed at 1,600,000 ms gives 600,000 ms.
     */
    @Override
    public void destroy() throws DestroyException {
        super.destroy();
        L.i(TAG,"destroy");

        if (btn_actionbar_back_ailive != null) {
            btn_actionbar_back_ailive.setOnClickListener(null);
        }

        mViewState.destroy();
        destroyTask();
        destroyState();
        destroyPanel();
        destroyEngine();
        destoryContainer();
        destroyMedia();

        ViewState.release();
        L.i(TAG, new String[]{"classTime->", DataUtil.foramtTime(endTime - startTime)});

        // A DestroyException from the recorder is caught so the remaining cleanup still runs; the
        // recorder reference is kept when isUserAccept() returns true.
        if (mRecordPresenter != null) {
            try {
                mRecordPresenter.destroy();
            } catch (DestroyException e) {
                e.printStackTrace();
            }

            if (!mRecordPresenter.isUserAccept()) {
                mRecordPresenter = null;
            }
        }

        if (status_layout != null) {
            status_layout.removeAllViews();
        }

        if (viewFactory != null) {
            viewFactory = null;
        }
    }

    @Override
    public void onConfigurationChanged() {
        if(mRecordPresenter != null) {
            mRecordPresenter.onConfigurationChanged();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");

        // The live stage, the call stage and the recorder receive the result in that order. Any
        // exception stops the rest and is swallowed, and false is always returned.
        try {
            livePanel.onActivityResult(requestCode, resultCode, data);
            callPanel.onActivityResult(requestCode, resultCode, data);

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
            // Logout ends the session with action 5; any exception is ignored.
            onEndSession(5, "logoutAccount");
        } catch (Exception e) {}
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onActivityFinish() {
    }

    /**
     * Called from create on pads, from onAcceptStartDownload and from acceptView. On notched API
     * 28+ devices it extends into the short edges, then it always forces landscape with a black
     * window background.
     */
    private void setLandscape() {
        if(Build.VERSION.SDK_INT >= 28 && StatusBarCompat.isBangs(getActivity())) {
            try {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            } catch(Exception e) {}
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onEndSession(final int action, final String desc) {
        // Only non-negative actions are reported through onEndLesson: the timeout's -1 is skipped,
        // while hang-up's 1 and logout's 5 are reported.
        if(action > -1) {
            getState().onEndLesson(action);
        }
        L.i(TAG, "onEndSession->action=", action, " desc=", desc);

        // The RTC state is marked down and the live stage leaves the channel before the activity
        // finishes.
        getState().updateRtcState(false);
        livePanel.leaveChannel();

        onFinish();
    }


    @Override
    public void onAcceptPreloading() {
        L.i(TAG,"onAccectPreloading");
        livePanel.onAccectPreloading();
    }

    @Override
    public void onAcceptView() {
        acceptView();
    }

    /**
     * Accepting marks RTC up, switches both stages to live, clears push notifications, queues the
     * low-storage report if one was built, and informs the recorder.
     */
    @Override
    public void onAcceptSession() {
        getState().updateRtcState(true);
        onAcceptView();
        Push push = Push.getInstance();
        if(push != null) {
            push.clearNotifications();
        }

        if(minStorageTask != null) {
            Lite.task.queueTask(minStorageTask);
        }

        if(mRecordPresenter != null) {
            mRecordPresenter.onAccept();
        }
    }

    /**
     * Sets userAccept so the join timeout is disarmed, forces landscape, stops the ringing sound
     * and reports lesson event 1 with the board type and uri. If data is already null, "0" and
     * "none" are reported instead.
     */
    @Override
    public void onAcceptStartDownload() {
        getState().updateRtcState(true);
        userAccept = true;
        Push push = Push.getInstance();
        if(push != null) {
            push.clearNotifications();
        }
        setLandscape();

        SoundPlayer soundPlayer = SoundPlayer.instance();
        soundPlayer.stop();
        String webBoardType = "0";
        String webBoardUri = "none";
        if (data != null) {
            webBoardType = data.webBoardType;
            webBoardUri = data.webBoardUri;
        }
        LessonEvent lessonEvent = LessonEvent.build(1, webBoardUri, webBoardType);
        lessonEvent.setLid(getState().getLessonId());
        ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, lessonEvent.toJSONObject()));
    }

    @Override
    public void onRejectSession() {
        // The activity is finished first; lesson event 4 is reported only while data is still set.
        rejectSession();
        if(data != null) {
            LessonEvent lessonEvent = LessonEvent.build(4);
            lessonEvent.setLid(getState().getLessonId());
            ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, lessonEvent.toJSONObject()));
        }
    }

    @Override
    public void onCancelSession() {
        // The cancel is recorded with the teacher name and lesson number before finishing, so data
        // must still be set here.
        getState().updateRtcState(false);
        WebCallRecordCompat.saveStudentCancelSession(data.teacherName, data.lessonNo);
        cancelSession();
    }


    @Override
    public void onHangUpSession() {
        // A hang-up is recorded and then ends the session as action 1, so it also goes through
        // onEndLesson.
        WebCallRecordCompat.saveStudentEndSession(data.teacherName, data.lessonNo);
        onEndSession(1, "user-click");
    }

    @Override
    public void onFinishSession() {
        onFinish();
    }

    private void acceptView() {
        setLandscape();

        //界面切换
        if (callPanel != null) {
            callPanel.acceptView();
        }

        if(livePanel != null) {
            livePanel.acceptView();
        }

        if (callPanel != null) {
            callPanel.acceptLive();
        }

        if(livePanel != null) {
            livePanel.acceptLive();
        }

        SoundPlayer soundPlayer = SoundPlayer.instance();
        soundPlayer.stop();
    }

    private void rejectSession() {
        L.i(TAG, "user-click-rejectSession");
        onFinish();
    }

    private void cancelSession() {
        L.i(TAG, "cancelSession()");
        onFinish();
    }

    private void releaseSession() {
        // Returns early while RTS is not connected; when connected it only logs.
        if (!EngineActivity.isRTS_CONNECTED()) {
            return;
        }
        L.i(TAG, "-->releaseSession()");
    }

    private void onFinish() {
        L.i(TAG, "onFinish()");
        // The web view and the sound are stopped on every call, even a repeated one. The
        // activity's finish is requested only when it is not already finishing.
        if(livePanel != null) {
            livePanel.disposeWebView();
        }
        SoundPlayer.instance().stop();

        if (finishFlag && ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        finishFlag = true;
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onLiveStateChange(int state) {
        // Live states 1, 2 and 4 set the headset flag (on for 1, off for 2 and 4); any other state
        // is ignored.
        if (state == 1) {
            SoundPlayer.setHeadsetOn(true);
        } else if (state == 2) {
            SoundPlayer.setHeadsetOn(false);
        } else if (state == 4) {
            SoundPlayer.setHeadsetOn(false);
        }
    }


    @Override
    public void showStatusTips(final String text, final String action, final JSONObject data, final String color) {
        L.i(TAG,"showStatusTips->",text,",action=", action,",data=",data,",color=", color);

        // View work must happen on the main thread, so calls from other threads are posted to the
        // UI queue.
        if(SystemUtil.isMainThread()){
            showStatusTipsImpl(text, action, data, color);
        }else{
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    showStatusTipsImpl(text, action, data, color);
                }
            });
        }
    }

    private void showStatusTipsImpl(final String text, final String action, final JSONObject data, final String color){

        // Local copies of the views let the null check and the later uses see the same references.
        final ViewGroup slayout = status_layout;
        final TextSwitcher stips = statusTips;

        if (slayout != null && stips != null) {

            // While a tip is visible, new tips wait in the queue and this call returns without
            // touching the banner.
            if(slayout.getVisibility() == View.VISIBLE){
                //没有消失，加入队列
                toastQueue.add(TipItem.build(text, action, data, color));
                return;
            }

            if(mHideTask != null) {
                Lite.task.uiRemove(mHideTask);
                mHideTask = null;
            }

            long delay = HIDE_TOAST;
            // For example, a tip whose action is "exit" gets a 10 s delay and a visible action
            // button carrying the TipItem as its tag; a tip with an empty action gets 5 s and a
            // hidden button.
            if(!TextUtils.isEmpty(action)) {
                delay = HIDE_ACTION_TOAST;
            }

            final TipItem tipItem = TipItem.build(text, action, data, color);

            if (tipItem.color != 0) {
                slayout.setBackgroundColor(tipItem.color);
            } else {
                slayout.setBackgroundColor(tipsColor);
            }

            if (!TextUtils.isEmpty(tipItem.action)) {
                btn_actionbar_back_ailive.setTag(tipItem);
                btn_actionbar_back_ailive.setVisibility(View.VISIBLE);

            } else {
                btn_actionbar_back_ailive.setTag(null);
                btn_actionbar_back_ailive.setVisibility(View.GONE);
            }

            stips.setText(text);
            slayout.setVisibility(View.VISIBLE);

            // The new HideTask gets this presenter as its listener and replaces the pending one in
            // mHideTask.
            HideTask task = new HideTask(slayout, this);
            Lite.task.uiTime(delay, task);
            mHideTask = task;
        }
    }

    @Override
    public void hideStatusTips(boolean hideQueue) {
        // Acts only while a hide is pending, so calling it on an already hidden banner does
        // nothing. With hideQueue false, queued tips survive and can still be shown later.
        if(mHideTask != null) {
            Lite.task.uiRemove(mHideTask);
            mHideTask = null;

            if(hideQueue){
                //清除所有队列
                toastQueue.clear();
            }

            status_layout.setVisibility(View.GONE);
            statusTips.setText("");
            btn_actionbar_back_ailive.setTag(null);
            btn_actionbar_back_ailive.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasNextShow() {
        List<TipItem> queue = toastQueue;
        // The queue is non-empty only when tips arrived while the banner was visible.
        if(queue != null && queue.size() > 0) {
            L.i(TAG, "hasStatusTipsNext->size=", queue.size());
            return true;
        }
        return false;
    }

    @Override
    public void showViewQueue() {
        if(status_layout != null) {
            List<TipItem> queue = toastQueue;
            // Each call shows the queue head with the same color, button and delay rules as
            // showStatusTipsImpl, schedules its hide and then removes it. An empty queue just
            // hides the banner.
            if(queue.size() > 0) {
                if(mHideTask != null) {
                    Lite.task.uiRemove(mHideTask);
                    mHideTask = null;
                }
                TipItem item = queue.get(0);
                long delay = HIDE_TOAST;
                if(!TextUtils.isEmpty(item.action)) {
                    delay = HIDE_ACTION_TOAST;
                }

                if (item.color != 0) {
                    status_layout.setBackgroundColor(item.color);
                } else {
                    status_layout.setBackgroundColor(tipsColor);
                }

                if (!TextUtils.isEmpty(item.action)) {
                    btn_actionbar_back_ailive.setTag(item);
                    btn_actionbar_back_ailive.setVisibility(View.VISIBLE);

                } else {
                    btn_actionbar_back_ailive.setTag(null);
                    btn_actionbar_back_ailive.setVisibility(View.GONE);
                }

                statusTips.setText(item.body);
                status_layout.setVisibility(View.VISIBLE);
                HideTask task = new HideTask(status_layout, this);
                Lite.task.uiTime(delay, task);
                mHideTask = task;
                queue.remove(0);
            } else {
                status_layout.setVisibility(View.GONE);
            }
        }
    }

}
