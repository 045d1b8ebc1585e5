/*
 * Drives the call screen of a session: on creation it shows either an incoming invitation, an
 * immediate course download or the outgoing-call layout, based on getData().isIncoming and
 * startType. After that it reacts to button clicks and call-signalling callbacks by switching
 * layouts and passing outcomes to getModule().session. Accepting, by click or by startType
 * "2"/"3", makes this the downloader's progress listener and starts the download. Progress updates
 * the bar and text and fires onAcceptPreloading once, at 10% or 60% depending on virtualDownload;
 * completion hides the download layout and calls onAcceptSession. When the peer accepts,
 * rtsTimeOutTask is posted to end the session if RTS has not connected within 15 seconds.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.live.activity.EngineActivity;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.R;
import com.quavovo.ailive.download.Downloader;
import com.quavovo.ailive.download.OnProgressListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.CallStage;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class CallStageImpl extends CallStage implements View.OnClickListener, OnProgressListener {
    private View start_download_layout; //正在下载课程页面
    private View startSessionLayout; //开始课程页面
    private TextView sessionStepText;
    private TextView nameText; //上课账号名称
    private View calleeAckLayout;
    private View call_ing_ack_layout;
    private ImageView acceptBtn; //接听电话按钮
    private ImageView rejectBtn; //拒接听电话按钮
    private ImageView endSessionBtn; //挂断按钮
    private TextView tv_download_tips; //下载进度提示
    private ProgressBar progressbarDownlaod;//下载进度条

    View accept_session_layout;
    View end_session_layout;
    View reject_layout;
    private boolean virtualDownload; //是否是虚拟下载 true时下载到10%开始预加载，false时下载到60%开始预加载

    String TAG = "CallStage";
    /**
     * Stays 0 in this class; rtsTimeOutTask also checks the RTS connection state before it
     * finishes the session.
     */
    private int acceptRtsSucc = 0;
    /**
     * Posted 15 seconds after the peer accepts; if it fires while acceptRtsSucc is still 0 and RTS
     * is not connected it shows a timeout toast and finishes the session.
     */
    Runnable rtsTimeOutTask = new Runnable() {
        public void run() {
            if (acceptRtsSucc == 0 && !EngineActivity.isRTS_CONNECTED()) {
                Toast.makeText(getRootView().getContext(), "连接超时!", Toast.LENGTH_SHORT).show();
                getModule().session.onFinishSession();
            }
        }
    };

    public CallStageImpl(AiData data, AiModule module, View rootView) {
        super(data, module, rootView);
    }

    @Override
    public void createView() {
        start_download_layout = findViewById(R.id.start_download_layout);
        startSessionLayout = findViewById(R.id.start_session_layout);
        accept_session_layout = findViewById(R.id.accept_session_layout);
        end_session_layout = findViewById(R.id.end_session_layout);
        reject_layout = findViewById(R.id.reject_layout);
        sessionStepText = findViewById(R.id.session_step_text);
        nameText = findViewById(R.id.name);
        calleeAckLayout = findViewById(R.id.callee_ack_layout);
        call_ing_ack_layout = findViewById(R.id.call_ing_ack_layout);
        acceptBtn = findViewById(R.id.accept);
        rejectBtn = findViewById(R.id.reject);
        endSessionBtn = findViewById(R.id.end_session);

        // The bar and tips text are looked up inside start_download_layout, not the root view.
        // tv_download_tips is null-checked wherever it is used, but progressbarDownlaod is used
        // without a check.
        progressbarDownlaod = start_download_layout.findViewById(R.id.progressbar_download);
        tv_download_tips = start_download_layout.findViewById(R.id.tv_download_tips);
        // Incoming sessions branch on startType. Any value other than "1", "2" or "3" leaves every
        // layout as inflated and starts no download.
        if (getData().isIncoming) {
            String type = getData().startType;
            if (TextUtils.equals(type, "1")) { //1-有邀请 接听电话
                incoming();
                // Plays sound 10 through the shared SoundPlayer instance, which onDestroy later
                // releases with SoundPlayer.destroy().
                SoundPlayer.instance().play(10);
            } else if (TextUtils.equals(type, "2")) { //开始下载
                calleeAckLayout.setVisibility(View.GONE);
                call_ing_ack_layout.setVisibility(View.VISIBLE);
                startSessionLayout.setVisibility(View.GONE);
                getModule().session.onAcceptStartDownload();
                start_download_layout.setVisibility(View.VISIBLE);
                Downloader downloader = getModule().downloader;
                downloader.setOnProgressListener(this);
                downloader.start();
            } else if (TextUtils.equals(type, "3")) {//开始下载
                calleeAckLayout.setVisibility(View.GONE);
                call_ing_ack_layout.setVisibility(View.VISIBLE);
                startSessionLayout.setVisibility(View.GONE);
                getModule().session.onAcceptStartDownload();
                start_download_layout.setVisibility(View.VISIBLE);
                Downloader downloader = getModule().downloader;
                downloader.setOnProgressListener(this);
                downloader.start();
            }
        } else {
            outgoing();
        }

        // Runs after the branch above, so the tips text shows the 0% value of the format string
        // that the download_tips field initializer loaded.
        if (tv_download_tips != null) tv_download_tips.setText(String.format(download_tips, "0%"));
        // Clicks are wired here on all three paths; onClick tells the buttons apart by view id.
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        endSessionBtn.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // Detached first so that progress callbacks arriving after destruction no longer reach
        // this stage's views.
        getModule().downloader.setOnProgressListener(null);
        super.onDestroy();
        rtsTimeOutTask = null;
        if (acceptBtn != null) acceptBtn.setOnClickListener(null);
        if (rejectBtn != null) rejectBtn.setOnClickListener(null);
        if (endSessionBtn != null) endSessionBtn.setOnClickListener(null);
        SoundPlayer.destroy();
    }

    /**
     * Passing resource 0 clears both the image and the background, so the view drops its drawables
     * once the start screen is left.
     */
    void resetStartSessionImage() {
        ImageView sessionImage = startSessionLayout.findViewById(R.id.session_to_background);
        if (sessionImage != null) {
            sessionImage.setImageResource(0);
            sessionImage.setBackgroundResource(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void acceptView() {
        startSessionLayout.setVisibility(View.GONE);
        resetStartSessionImage();
    }

    private void incoming() {
        String extra = getData().sessionInfo.getExtra();
        L.i(TAG, "incoming session, extra=", extra);
        initIncomingSessionViews();
    }

    /**
     * Shows the start-session layout with the end button; startSession itself has an empty body.
     */
    private void outgoing() {
        initStartSessionViews();
        startSession();
    }

    private void startSession() {
    }

    /**
     * Outgoing layout: accept and reject are hidden and only end_session is shown. The three
     * optional layouts are null-checked because findViewById may not have found them.
     */
    private void initStartSessionViews() {
        initAccountInfoView();
        sessionStepText.setText(R.string.start_session);//"开始上课" 的样式
        calleeAckLayout.setVisibility(View.GONE);
        endSessionBtn.setVisibility(View.VISIBLE);
        startSessionLayout.setVisibility(View.VISIBLE);

        if (accept_session_layout != null)
            accept_session_layout.setVisibility(View.GONE);
        if (reject_layout != null) reject_layout.setVisibility(View.GONE);
        if (end_session_layout != null)
            end_session_layout.setVisibility(View.VISIBLE);
    }


    /**
     * The mirror image of initStartSessionViews: accept and reject are shown, the end button is
     * hidden, and calleeAckLayout holds both buttons.
     */
    private void initIncomingSessionViews() {//接听电话的样式
        initAccountInfoView();

        sessionStepText.setText(R.string.receive_session);//"接听电话" 的样式
        if (accept_session_layout != null)
            accept_session_layout.setVisibility(View.VISIBLE);
        if (reject_layout != null) reject_layout.setVisibility(View.VISIBLE);
        if (end_session_layout != null)
            end_session_layout.setVisibility(View.GONE);
        calleeAckLayout.setVisibility(View.VISIBLE);


        endSessionBtn.setVisibility(View.GONE);
        startSessionLayout.setVisibility(View.VISIBLE);
    }

    private void initAccountInfoView() {
        nameText.setText(getData().teacherName); //开始课程的时候名称设置
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.accept) {//接听电话
            calleeAckLayout.setVisibility(View.GONE);
            call_ing_ack_layout.setVisibility(View.VISIBLE);
            startSessionLayout.setVisibility(View.GONE);
            // The session is told of the acceptance before the downloader starts, so it is in the
            // accepted state before any progress callback arrives.
            getModule().session.onAcceptStartDownload();
            start_download_layout.setVisibility(View.VISIBLE);
            Downloader downloader = getModule().downloader;
            downloader.setOnProgressListener(this);
            downloader.start();
        } else if (id == R.id.reject) {//拒绝接听
            getModule().session.onRejectSession();
        } else if (id == R.id.end_session) {//结束 挂短电话
            getModule().session.onCancelSession();
        }
    }

    /**
     * 挂短电话
     */
    @Override
    public void closeCall(String channelID, String account) { //关闭电话
        // The reason string is built on the caller's thread. onEndSession then runs on the UI
        // thread through Lite.task.ui with state 0.
        final String source = StringCompat.string("closeCall-->channelID:", channelID, ",account:", account);
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                getModule().session.onEndSession(0, source);
            }
        });
    }

    @Override
    public void onCallError(String channelID, String account) {//和其中一方建立电话失败 可能老师不在线
        // Only the caller's own outgoing call reacts: it shows the offline toast and ends with
        // state -1. Incoming sessions ignore this callback.
        if (!getData().isIncoming) { //非来电 自己打电话
            getModule().views.showToast(R.string.call_error_offline, Toast.LENGTH_SHORT);
            String reason = StringCompat.string("onCallError-->channelID:", channelID, ",account:", account);
            getModule().session.onEndSession(-1, reason); //状态-1
        }
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account) {
        // An incoming session matches the channel against sessionInfo's channel id, while an
        // outgoing session matches it against roomId. TextUtils.equals treats two nulls as equal,
        // so a null channelID matches when sessionInfo is null.
        boolean acceptCallbackChannel;//老师挂断电话
        if (getData().isIncoming) {
            acceptCallbackChannel = TextUtils.equals(channelID,
                    getData().sessionInfo != null ? getData().sessionInfo.getChannelId() : null);
        } else {
            acceptCallbackChannel = TextUtils.equals(channelID, getData().roomId);
        }

        if (acceptCallbackChannel) {
            // The teacher's hang-up is recorded at once on the calling thread, before the
            // end-session work is posted.
            saveTearcherEndSession();
            final String source = StringCompat.string("onInviteEndByPeer-->channelID:", channelID, ",account:", account);
            //RTS 已连接时状态为3，否则为0
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    // The RTS state is read when the runnable runs on the UI thread, not when the
                    // callback arrives.
                    int state = EngineActivity.isRTS_CONNECTED() ? 3 : 0;
                    getModule().session.onEndSession(state, source);
                }
            });
        }
    }

    @Override
    public void rejectCall(String channelID, String account) { //对方拒绝通话
        String reason = StringCompat.string("rejectCall-->channelID:", channelID, ",account:", account);
        // Unlike closeCall, this calls onEndSession directly on the caller's thread, with state 1.
        getModule().session.onEndSession(1, reason);
    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account) {//收到对方接听电话
        // Both branches run the same steps on the UI thread. The 15-second timeout is posted to
        // call_ing_ack_layout's message queue, so rtsTimeOutTask also runs on the main thread.
        if (getData().isIncoming) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);
                    getModule().session.onAcceptSession();
                }
            });
        } else {//外呼
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);//来电或去电页面 包含接听 挂短两个按钮
                    call_ing_ack_layout.setVisibility(View.VISIBLE); //表示接通电话时 “空页面”
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);//15秒连接超时 rtsTimeOutTask
                    getModule().session.onAcceptSession();
                }
            });
        }
    }


    /**
     * Passes the teacher name and lesson number to WebCallRecordCompat; it is called only from
     * onInviteEndByPeer once the channel matches.
     */
    void saveTearcherEndSession() {
        //需要是因为老师挂断的情况下
        WebCallRecordCompat.saveTearcherEndSession(getData().teacherName, getData().lessonNo);
    }

    @Override
    public void onDownloadType(boolean virtualDownload) {
        // Stored and read again on every onDownloadProgress call, so it decides the preload
        // threshold only if it arrives before the threshold is crossed.
        this.virtualDownload = virtualDownload;
        L.i(TAG, "onDownloadType->", virtualDownload);
    }

    @Override
    public void onDownloadStart() {

    }

    /**
     * A latch that keeps onAcceptPreloading to at most one call for the life of this stage.
     */
    private boolean acceptPreloading = false;
    /**
     * A field initializer runs after the super constructor returns, so getActivity() must already
     * work at that point.
     */
    String download_tips = getActivity().getString(R.string.text_download_tips);

    @Override
    public void onDownloadProgress(int progress, int percent, int progressItem) {
        // progress feeds the bar, while percent feeds the text and the threshold. Example: with
        // virtualDownload true, percent 9 does nothing and 10 sets the latch and preloads; without
        // it, 59 does nothing and 60 preloads. Later calls never preload again.
        progressbarDownlaod.setProgress(progress);
        if (tv_download_tips != null) {
            String percentText = StringCompat.string(percent, "%");
            String strDownload = String.format(download_tips, percentText);
            tv_download_tips.setText(strDownload);
        }
        if (!acceptPreloading) {
            if (virtualDownload) {
                if (percent >= 10) {
                    acceptPreloading = true;
                    getModule().session.onAcceptPreloading();
                }
            } else {
                if (percent >= 60) {
                    acceptPreloading = true;
                    getModule().session.onAcceptPreloading();
                }
            }
            // Logged on every call until the latch is set, including the call that sets it.
            L.i(TAG, "onDownloadProgress->acceptPreloading=", acceptPreloading);
        }

    }

    @Override
    public void onDownloadComplete() {//下载课件完成
        // The layout change and onAcceptSession are posted to the UI thread, but the listener is
        // detached at once on the calling thread, so no later progress reaches this stage.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                start_download_layout.setVisibility(View.GONE);
                getModule().session.onAcceptSession();

            }
        });
        AiModule module = getModule();
        if (module != null && module.downloader != null) {
            module.downloader.setOnProgressListener(null);
        }
    }
}
