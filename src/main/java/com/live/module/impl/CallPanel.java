/*
 * Drives the call screen for one live session: it sets up either the incoming layout (accept or
 * reject) or the outgoing layout (hang up), and for outgoing calls it places the call at once.
 * createView finds every view, picks the direction from the user container's isIncoming flag, then
 * fills in the peer's name and photo on the UI thread. Button taps and call-engine callbacks are
 * forwarded to the container's moduleLiveProxy, which accepts, rejects, cancels, ends or finishes
 * the session. After accepting, a 15-second timeout runs, and the acceptRtsSucc flag decides
 * whether it ends the session when it fires.
 */
package com.live.module.impl;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.base.BaseCoreApplication;
import com.cytetor.core.util.L;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.ralberen.Lite;
import com.ralberen.cache.Keys;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.StudentAccount;
import com.lib.agora.util.CallRecordCompat;
import com.live.avchat.SoundPlayer;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.live.module.panel.BaseCallPanel;
import com.live.okface.result.RtsResult;
import com.norravo.compat.DataCompat;
import com.quavovo.live.R;

public class CallPanel extends BaseCallPanel implements View.OnClickListener {
    private ImageView acceptBtn;
    View accept_session_layout;
    private View call_ing_ack_layout;
    private View calleeAckLayout;
    private ImageView endSessionBtn;
    View end_session_layout;
    private SimpleDraweeView headImage;
    SimpleDraweeView iv_teacher_photo;
    TextView iv_user_name;
    private TextView nameText;
    private ImageView rejectBtn;
    View reject_layout;
    private TextView sessionStepText;
    private View startSessionLayout;
    String TAG = "TAG";
    /**
     * Starts as "1" and is overwritten only when the cached student account's gender is exactly
     * "1" or "2"; any other value keeps the previous one.
     */
    private String studentSex = "1";
    /**
     * 0 until onChannelJoined sets it to 1; rtsTimeOutTask reads it to decide whether a join
     * arrived in time.
     */
    private int acceptRtsSucc = 0;

    public CallPanel(UserContainer userContainer, LiveContainer container, View _rootView) {
        super(userContainer, container, _rootView);
    }

    @Override
    public void createView() {
        startSessionLayout = findViewById(R.id.start_session_layout);
        accept_session_layout = findViewById(R.id.accept_session_layout);
        end_session_layout = findViewById(R.id.end_session_layout);
        reject_layout = findViewById(R.id.reject_layout);
        headImage = (SimpleDraweeView) findViewById(R.id.head_image);
        sessionStepText = (TextView) findViewById(R.id.session_step_text);
        nameText = (TextView) findViewById(R.id.name);
        calleeAckLayout = findViewById(R.id.callee_ack_layout);
        call_ing_ack_layout = findViewById(R.id.call_ing_ack_layout);
        acceptBtn = (ImageView) findViewById(R.id.accept);
        rejectBtn = (ImageView) findViewById(R.id.reject);
        endSessionBtn = (ImageView) findViewById(R.id.end_session);
        iv_teacher_photo = (SimpleDraweeView) findViewById(R.id.iv_user_photo);
        iv_user_name = (TextView) findViewById(R.id.tv_user_name);
        // Incoming calls also play a sound; outgoing calls place the call immediately through
        // outgoing().
        if (getUserContainer().isIncoming) {
            incoming();
            SoundPlayer.instance().play(3);
        } else {
            outgoing();
        }
        updateTeacherInfoView();
        // Listeners are attached only after the layout for the direction has been chosen.
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        endSessionBtn.setOnClickListener(this);
    }

    void resetStartSessionImage() {
        // Passing resource 0 clears both the image and the background; the null check covers a
        // layout that has no such child.
        ImageView topImageView = (ImageView) startSessionLayout.findViewById(R.id.session_to_background);
        if (topImageView != null) {
            topImageView.setImageResource(0);
            topImageView.setBackgroundResource(0);
        }
    }

    @Override
    public void acceptLive() {
    }

    @Override
    public void acceptView() {
        // Hides the whole call screen once the session is accepted and drops its top image.
        this.startSessionLayout.setVisibility(View.GONE);
        resetStartSessionImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void incoming() {
        BaseCoreApplication _app = (BaseCoreApplication) getLiveContainer().activity.getApplication();
        // The session ID is passed on only when the application has a live engine; otherwise the
        // call goes on without it.
        if (_app.liveEngine() != null) {
            _app.liveEngine().setRtsSessionId(getUserContainer().sessionId);
        }
        // Logs the raw extra payload, or null when there is no session info.
        L.i(TAG, "incoming session, extra=" + (getUserContainer().sessionInfo != null ? getUserContainer().sessionInfo.getExtra() : null));
        initIncomingSessionViews();
    }

    private void outgoing() {
        // Views are set up before the call is placed, so the hang-up button is already visible
        // when the engine starts dialling.
        initStartSessionViews();
        startSession();
    }

    private void initStartSessionViews() {
        // Caller layout: the end-session controls show and the accept, reject and callee
        // acknowledgement parts are hidden. The optional layouts are null-checked because the root
        // view may not contain them.
        initAccountInfoView();
        this.sessionStepText.setText(R.string.start_session);
        this.calleeAckLayout.setVisibility(View.GONE);
        this.endSessionBtn.setVisibility(View.VISIBLE);
        this.startSessionLayout.setVisibility(View.VISIBLE);
        if (accept_session_layout != null)
            accept_session_layout.setVisibility(View.GONE);
        if (reject_layout != null)
            reject_layout.setVisibility(View.GONE);
        if (end_session_layout != null)
            end_session_layout.setVisibility(View.VISIBLE);
    }

    private void initIncomingSessionViews() {
        // Callee layout: accept and reject show, and the end-session controls are hidden until the
        // call is answered.
        initAccountInfoView();
        this.sessionStepText.setText(R.string.receive_session);
        if (accept_session_layout != null)
            accept_session_layout.setVisibility(View.VISIBLE);
        if (reject_layout != null)
            reject_layout.setVisibility(View.VISIBLE);
        if (end_session_layout != null)
            end_session_layout.setVisibility(View.GONE);
        this.calleeAckLayout.setVisibility(View.VISIBLE);
        this.endSessionBtn.setVisibility(View.GONE);
        this.startSessionLayout.setVisibility(View.VISIBLE);
    }

    private void initAccountInfoView() {
        // The name text always shows the account; only the avatar depends on the direction.
        this.nameText.setText(getUserContainer().account);
        if (getUserContainer().isIncoming) {
            // For incoming calls the teacher image URL comes from the JSON extra of the session
            // info; parseTeacherAvatarUri gets the default avatar URI so it has a fallback.
            if (getUserContainer().sessionInfo != null && !TextUtils.isEmpty(getUserContainer().sessionInfo.getExtra())) {
                try {
                    RtsResult _rtsResult = JSON.parseObject(getUserContainer().sessionInfo.getExtra(), RtsResult.class);
                    if (_rtsResult != null) {
                        Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, R.mipmap.ic_user_avator);
                        Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, _rtsResult.getTeacherImgUrl());
                        headImage.setImageURI(_uri);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (getUserContainer().attendClassEntity != null) {
            AttendClassEntity _entity = getUserContainer().attendClassEntity;
            Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getRootView().getContext(), R.mipmap.ic_user_avator);
            Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, _entity.getTeacher_avatar());
            headImage.setImageURI(_uri);
        }
    }

    private void startSession() {
        // The call is placed only when an RTC engine exists, and it goes through
        // liveEngine.callRTS.
        if (getLiveContainer().rtcEngine != null) {
            // Stays empty when there is no class entity, so the call is still placed, with an
            // empty payload.
            String _json = "";
            if (getUserContainer().attendClassEntity != null) {
                _json = DataCompat.toSendJSON(getUserContainer().attendClassEntity, getUserContainer().channelID);
            }
            getLiveContainer().liveEngine.callRTS(getUserContainer().channelID, getUserContainer().account, _json);
        }
    }

    void updateTeacherInfoView() {
        // Runs on the UI thread because it writes to views and may be called from outside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The gender is refreshed from the cached student account before the teacher info
                // is filled in.
                if (Lite.kvCache != null) {
                    String _json = Lite.kvCache.read(Keys.KEY_STUDENTACCOUNT);
                    if (!TextUtils.isEmpty(_json)) {
                        StudentAccount _newStudentAccount = JSON.parseObject(_json, StudentAccount.class);
                        if (_newStudentAccount != null) {
                            String _tmpSex = _newStudentAccount.getGender();
                            if (TextUtils.equals(_tmpSex, "1")) {
                                studentSex = "1";
                            } else if (TextUtils.equals(_tmpSex, "2")) {
                                studentSex = "2";
                            }
                        }
                    }
                }
                // The teacher's name and photo come from one of three sources: the JSON extra for
                // incoming calls, the class entity for outgoing calls, or the default avatar with
                // the account as the name.
                if (getUserContainer().isIncoming) {
                    if (getUserContainer().sessionInfo != null && !TextUtils.isEmpty(getUserContainer().sessionInfo.getExtra())) {
                        try {
                            RtsResult _rtsResult = JSON.parseObject(getUserContainer().sessionInfo.getExtra(), RtsResult.class);
                            if (_rtsResult != null) {
                                iv_user_name.setText(_rtsResult.getTeacherName());
                                Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, Lite.raw_user_avator);
                                Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, _rtsResult.getTeacherImgUrl());
                                iv_teacher_photo.setImageURI(_uri);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, Lite.raw_user_avator);
                            iv_teacher_photo.setImageURI(avatorUri);
                            if (!TextUtils.isEmpty(getUserContainer().account)) {
                                iv_user_name.setText(getUserContainer().account);
                            }
                        }
                        // Returning here skips the no-extra fallback below, which would otherwise
                        // overwrite what was just set.
                        return;
                    }
                    Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, Lite.raw_user_avator);
                    iv_teacher_photo.setImageURI(avatorUri);
                    if (!TextUtils.isEmpty(getUserContainer().account)) {
                        iv_user_name.setText(getUserContainer().account);
                    }
                } else {
                    AttendClassEntity mAttendClassEntity = getUserContainer().attendClassEntity;
                    if (mAttendClassEntity != null) {
                        iv_user_name.setText(mAttendClassEntity.getTeacher_nickname());
                        Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, Lite.raw_user_avator);
                        Uri _uri = UriCompat.parseTeacherAvatarUri(avatorUri, mAttendClassEntity.getTeacher_avatar());
                        iv_teacher_photo.setImageURI(_uri);
                        // Returning keeps the class entity's nickname and avatar from being
                        // replaced by the fallback.
                        return;
                    }
                    Uri avatorUri = UriCompat.buildTeacherAvatarDefault(getLiveContainer().activity, Lite.raw_user_avator);
                    iv_teacher_photo.setImageURI(avatorUri);
                    if (!TextUtils.isEmpty(getUserContainer().account)) {
                        iv_user_name.setText(getUserContainer().account);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Accept swaps the acknowledgement prompt for the connecting view and arms a 15000 ms (15
        // s) timeout before telling the proxy. Reject and end-session only notify the proxy.
        int _id = v.getId();
        if (_id == R.id.accept) {
            calleeAckLayout.setVisibility(View.GONE);
            call_ing_ack_layout.setVisibility(View.VISIBLE);
            call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15000);
            getLiveContainer().moduleLiveProxy.onAcceptSession();
        } else if (_id == R.id.reject) {
            getLiveContainer().moduleLiveProxy.onRejectSession();
        } else if (_id == R.id.end_session) {
            getLiveContainer().moduleLiveProxy.onCancelSession();
        }
    }

    @Override
    public void closeCall(String channelID, String account) {
        // Every session-ending callback passes a source string naming itself, its channel and its
        // account, so endSession can tell which path closed the session.
        String _source = Value.string("closeCall-->channelID:", channelID, ",account:", account);
        getLiveContainer().moduleLiveProxy.endSession(_source);
    }

    @Override
    public void onCallError(String channelID, String account) {
        // Only outgoing calls react here: a toast says the callee is offline and the session ends.
        // Incoming calls ignore this callback.
        if (!getUserContainer().isIncoming) {
            showToast(R.string.call_error_offline, 0);
            String _source = Value.string("onCallError-->channelID:", channelID, ",account:", account);
            getLiveContainer().moduleLiveProxy.endSession(_source);
        }
    }

    @Override
    public void onInviteEndByPeer(String _channel_id, String account) {
        // The channel to compare against depends on the direction: the session info's channel for
        // incoming calls and the stored channelID for outgoing ones. For example, an incoming call
        // with no session info leaves this null, so TextUtils.equals matches only if the peer also
        // reports a null channel.
        String _channelName = null;
        if (getUserContainer().isIncoming) {
            if (getUserContainer().sessionInfo != null) {
                _channelName = getUserContainer().sessionInfo.getChannelId();
            }
        } else {
            _channelName = getUserContainer().channelID;
        }
        if (TextUtils.equals(_channel_id, _channelName)) {
            // The hang-up record is saved before the session is ended.
            saveTearcherEndSession();
            String _source = Value.string("onInviteEndByPeer-->channelID:", _channel_id, ",account:", account);
            getLiveContainer().moduleLiveProxy.endSession(_source);
        }
    }

    @Override
    public void rejectCall(String channelID, String account) {
        String _source = Value.string("rejectCall-->channelID:", channelID, ",account:", account);
        getLiveContainer().moduleLiveProxy.endSession(_source);
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account) {
        // Both directions run the same UI-thread steps as tapping accept: switch the layouts, arm
        // the 15 s timeout and call onAcceptSession.
        if (getUserContainer().isIncoming) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15000);
                    getLiveContainer().moduleLiveProxy.onAcceptSession();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15000);
                    getLiveContainer().moduleLiveProxy.onAcceptSession();
                }
            });
        }
    }

    /**
     * Runs 15 s after an accept. If no channel join has set acceptRtsSucc to 1, it shows a timeout
     * toast and finishes the live session; after a successful join it does nothing.
     */
    Runnable rtsTimeOutTask = new Runnable() {
        @Override
        public void run() {
            if (acceptRtsSucc == 0) {
                Toast.makeText(getRootView().getContext(), "连接超时!", Toast.LENGTH_SHORT).show();
                getLiveContainer().moduleLiveProxy.onLiveFinish();
            }
        }
    };

    void saveTearcherEndSession() {
        // Saves a call record for the current account with a fixed label marking that the teacher
        // ended the session.
        CallRecordCompat.saveTearcherEndSession(getUserContainer().account, "教师挂断");
    }

    @Override
    public void onChannelJoined(String channelID) {
        // The flag is set before the timeout is removed, so even a timeout that is already queued
        // sees 1 and does nothing.
        this.acceptRtsSucc = 1;
        if (getLiveContainer().mainThread != null) {
            getLiveContainer().mainThread.removeCallbacks(rtsTimeOutTask);
        }
        // The accepted view is switched in on the UI thread because this callback can arrive from
        // the engine's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLiveContainer().moduleLiveProxy.onAcceptView();
            }
        });
    }

    @Override
    public void onChannelJoinFailed(String channelID, int ecode) {
        // A failed join clears the flag, cancels the timeout and logs the error code, then
        // finishes the session at once instead of waiting for the timeout.
        this.acceptRtsSucc = 0;
        if (getLiveContainer().mainThread != null) {
            getLiveContainer().mainThread.removeCallbacks(rtsTimeOutTask);
        }
        String _log = Value.string("onChannelJoinFailed-->channelID=", channelID, ",ecode=", String.valueOf(ecode));
        getLiveContainer().moduleLiveProxy.saveLog(_log);
        getLiveContainer().moduleLiveProxy.onLiveFinish();
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
    }
}
