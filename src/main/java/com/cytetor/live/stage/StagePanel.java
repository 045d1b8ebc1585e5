/*
 * Runs the on-screen stage of a live session. `createView` looks up the session widgets, draws
 * names and avatars, resets mic and speaker, and registers this panel with the RTC engine and
 * `LiveRtcApi`. `acceptView` then shows the layout and starts the timer. RTC callbacks update the
 * student and teacher signal icons. On pad devices they also post tips events, which a list view
 * mirrors through `TipsEventManager`. Mic and speaker on/off are kept in two flags, applied to the
 * RTC engine and reported to the hybrid side as commands 52 (mic) and 51 (speaker). Subclasses
 * supply the hybrid call and the page and hybrid readiness checks.
 */
package com.cytetor.live.stage;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatKit;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.TextMessage;
import com.cytetor.live.R;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.hybrid.listener.OnStarsChangeListener;
import com.cytetor.live.hybrid.packet.RTCPacketCompat;
import com.cytetor.live.module.Data;
import com.cytetor.live.panel.Panel;
import com.cytetor.live.quick.OnQuickTextListener;
import com.cytetor.live.quick.QuickPadPanel;
import com.cytetor.live.quick.QuickPanel;
import com.cytetor.live.quick.pad.OnTipsEventListener;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.quick.pad.adapter.TipsEventAdapter;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.cytetor.rtc.IRtcEngine;
import com.cytetor.rtc.listener.IRtcQualityListener;
import com.cytetor.rtc.listener.SimpleRtcChannelListener;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.core.util.SpannableCompat;
import com.ralberen.kernel.account.GenderCompat;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.compat.ViewsCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.UriCompat;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.rtm.MediaUid;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

/**
 * Abstract base that implements several listener interfaces so a single instance can register
 * itself with the RTC engine, `LiveRtcApi`, `TipsEventManager` and the quick-phrase panel.
 */
public abstract class StagePanel extends Panel implements
        View.OnClickListener,
        IRtcQualityListener,
        SimpleRtcChannelListener,
        OnStarsChangeListener,
        OnTipsEventListener,
        HybridInterface,
        OnQuickTextListener {

    public final String TAG = "StagePanel";


    private RelativeLayout sessionLayout;
    /**
     * Copied from `data.isPad` at construction. It gates whether the avatar heads are drawn and
     * shown or hidden, while `createView` and the join callbacks read `getData().isPad` directly.
     */
    public final boolean mPad;

    /**
     * Holds "close" while the student's head image is shown and "open" after `hideStudentHead`;
     * both flags start as "close" and are read through the public getters.
     */
    private String studentVideoOpen = "close";
    private String teacherVideoOpen = "close";


    //////////////////////////////////////////////pad设备控制demo区域/////////////////////////////////////////////
    private RatingBar ratingBarPad;
    /////////////////////////////////////////////////////pad设备控制demo结束////////////////////////////////////////

    private ImageView iv_audio_switch;
    private ImageView iv_speaker_switch;
    private View menu_audio_switch;
    private View menu_speaker_switch;
    private View menu_kill_switch;
    private View menu_phrases;

    private TextView tv_ppt_name;
    private ImageView iv_student_head;
    private ImageView iv_teacher_head;
    private View btn_open_chat;
    private View btn_open_chat_pad;
    private TextView iv_student_name;
    private TextView iv_teacher_name;
    private ImageView iv_signal_student;
    private ImageView iv_signal_teacher;
    private Chronometer chronometer;
    private TextView tv_star_web;
    private TextView tv_star_web_pad;
    private ListView listViewLogPad;
    private TipsEventAdapter mMsgTipsAdapter;
    /**
     * Backing list of `mMsgTipsAdapter`. It is only created when the pad log list view exists, so
     * a non-null list implies `listViewLogPad` is non-null.
     */
    private List<TipsEvent> mPadMsgList;
    private OnTipsEventListener mOnTipsEventListener;

    /**
     * Only created in `createPadView`, so on non-pad devices it stays null and quick-phrase clicks
     * do nothing.
     */
    private QuickPanel phrasesPanelImpl;

    /**
     * Registers for network quality only when an engine exists; `createView` later adds the
     * channel listener on the same engine without that check.
     */
    public StagePanel(Data data, com.cytetor.live.module.Module module, View decorView) {
        super(data, module, decorView);
        mPad = data.isPad;
        IRtcEngine rtcEngine = module.rtcEngine;
        if (rtcEngine != null) {
            rtcEngine.addQualityListener(this);
        }
    }


    //获得会话布局
    protected final RelativeLayout getSessionLayout() {
        return sessionLayout;
    }

    @Override
    public void acceptView() {
        // Requires `createView` to have run first, because `sessionLayout` is only assigned there.
        sessionLayout.setVisibility(View.VISIBLE);
        if (chronometer != null) {
            // Rebasing to the current elapsed time makes the timer count from zero at the moment
            // the session is accepted.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
        if (getData().video) {
            checkVideoCamera();
        }
    }

    /**
     * If camera permission is missing, schedules a toast 3000 ms later on the UI thread and skips
     * it when the activity has been destroyed by then.
     */
    void checkVideoCamera() {
        boolean result = SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.CAMERA);
        L.i(TAG, "checkVideoCamera->", result);
        if (!result) {
            Lite.task.uiTime(3 * 1000, new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isDestroyed(StagePanel.this.getActivity())) {
                        showToast(R.string.msg_tips_disable_camera, 4000);
                    }
                }
            });
        }
    }

    @Override
    public void createView() {
        // The layout is hidden here and only made visible by `acceptView`.
        sessionLayout = (RelativeLayout) findViewById(R.id.session_layout);

        if (sessionLayout.getVisibility() != View.GONE) {
            sessionLayout.setVisibility(View.GONE);
        }
        //audio switch
        iv_audio_switch = ((ImageView) findViewById(R.id.menu_iv_audio_switch));
        //speaker switch
        iv_speaker_switch = ((ImageView) findViewById(R.id.menu_iv_speaker_switch));

        // Several of these views may be absent from a given layout, which is why later code
        // null-checks most of them.
        menu_audio_switch = findViewById(R.id.panel_audio_switch);
        menu_speaker_switch = findViewById(R.id.panel_speaker_switch);
        menu_kill_switch = findViewById(R.id.panel_menu_kill);
        menu_phrases = findViewById(R.id.panel_quick_phrase);

        tv_ppt_name = ((TextView) findViewById(R.id.tv_ppt_name));
        iv_student_head = ((ImageView) findViewById(R.id.iv_student_avator));
        iv_teacher_head = ((ImageView) findViewById(R.id.iv_teacher_avator));
        btn_open_chat = findViewById(R.id.btn_open_chat);
        btn_open_chat_pad = findViewById(R.id.menu_open_chat_pad);
        iv_student_name = (TextView) findViewById(R.id.iv_student_name);
        iv_teacher_name = (TextView) findViewById(R.id.iv_teacher_name);
        iv_signal_student = (ImageView) findViewById(R.id.iv_signal_student);
        iv_signal_teacher = (ImageView) findViewById(R.id.iv_signal_teacher);
        chronometer = ((Chronometer) findViewById(R.id.tv_time_timer));
        tv_star_web = (TextView) findViewById(R.id.tv_star_web);
        tv_star_web_pad = (TextView) findViewById(R.id.tv_star_web_pad);
        ratingBarPad = (RatingBar) findViewById(R.id.ratingBar);
        listViewLogPad = (ListView) findViewById(R.id.listview_msg_list);

        // Must follow the view lookups, since it loads images into the student and teacher head
        // views.
        createAvatar();

        if (getData().isPad) {
            createPadView();
        }
        if (iv_student_name != null) {
            iv_student_name.setSelected(true);
            iv_student_name.setText(getData().studentName);
        }

        if (iv_teacher_name != null) {
            iv_teacher_name.setSelected(true);
            iv_teacher_name.setText(getData().teacherName);
        }

        // Starts each session with mic and speaker on and reports that state to the hybrid side.
        resetMedia();
        getModule().rtcEngine.addSimpleChannelListener(this);
        ViewsCompat.sols(this,
                menu_audio_switch,
                menu_speaker_switch,
                menu_kill_switch,
                menu_phrases,
                iv_student_head,
                btn_open_chat,
                btn_open_chat_pad);
        LiveRtcApi.setOnStarsChangeListener(this);
        // Initialises the star display with zero stars and zero owned before any real update
        // arrives.
        onStarsChange("0", "0");
    }

    protected void createPadView() {
        if (tv_ppt_name != null) {
            tv_ppt_name.setText(getData().pptName);
        }
        // Wires the quick-phrase panel so a chosen phrase comes back through `onQuickSelectText`.
        phrasesPanelImpl = new QuickPadPanel(findViewById(R.id.right_webrtc_left_phrases_panel));
        phrasesPanelImpl.setOnSelectTextListener(this);
        if (listViewLogPad != null) {
            if (mPadMsgList == null) {
                mPadMsgList = new ArrayList<>();
            }

            // The list is filled with whatever tips the manager already holds; `readList` is
            // expected to return a non-null list.
            List<TipsEvent> datas = TipsEventManager.getInstance().readList();
            if (datas.size() > 0) {
                mPadMsgList.addAll(datas);
            }

            mMsgTipsAdapter = new TipsEventAdapter(CoreKit.getContext(), mPadMsgList);
            listViewLogPad.setAdapter(mMsgTipsAdapter);
        }

        // After this registration, every change in the manager triggers `onPadMsgChange`, which
        // rebuilds the list.
        mOnTipsEventListener = this;
        TipsEventManager.getInstance().addOnPadMsgChangeListener(mOnTipsEventListener);
    }

    @Override
    public void onQuickSelectText(String text) {
        // Returns silently when module, data or session are missing, so no message is sent before
        // a session exists.
        if (getModule() == null || getData() == null || getModule().session == null) {
            return;
        }
        // Builds an outgoing text message stamped with a random 32-character id and the current
        // time, and hands it to the chat module.
        TextMessage message = new TextMessage();
        message.setFrom(getData().teacherId);
        message.setAccount(ChatKit.getAccount());
        message.setBody(text);
        message.setMsgId(StringUtil.get32UUID());
        message.setTime(System.currentTimeMillis());
        message.setMsgDirection(MsgDirection.Out);
        getModule().chat.sendChat(message);
    }

    @Override
    public void onPadMsgChange() {
        // Skipped entirely when the pad list was never created.
        if (mPadMsgList != null) {
            if (mPadMsgList.size() > 0) {
                // Clear first, then reload, so the list mirrors the manager's list instead of
                // appending duplicates. If the reload is empty, the list stays cleared and the
                // adapter is notified.
                mPadMsgList.clear();
                if (mMsgTipsAdapter != null) {
                    mMsgTipsAdapter.notifyDataSetChanged();
                }
            }

            List<TipsEvent> datas = TipsEventManager.getInstance().readList();
            if (datas.size() > 0) {
                mPadMsgList.addAll(datas);
                if (mMsgTipsAdapter != null) {
                    mMsgTipsAdapter.notifyDataSetChanged();
                }
                // Rebinding the adapter and selecting the last index scrolls to the newest tip.
                // For example, with 5 tips read, selection goes to index 4. When the read list is
                // empty, neither runs.
                listViewLogPad.setAdapter(mMsgTipsAdapter);
                listViewLogPad.setSelection(mPadMsgList.size() - 1);
            }
        }

    }


    @Override
    public void onStarsChange(String stars, String owned) {
        if (tv_star_web != null) {
            // For stars "3" and owned "10" the text becomes "x3(10)".
            tv_star_web.setText(StringCompat.string("x", stars, "(", owned, ")"));
        }

        if (tv_star_web_pad != null) {
            Context context = getActivity();
            int colorRes = ContextCompat.getColor(context, R.color.color_score_web_pad);
            // The owned value is highlighted in its own colour at 1.6 times the current text size;
            // for example, a 20 px text size gives 32 px.
            float sizeRight = tv_star_web_pad.getTextSize() * 1.6f;
            String text = context.getString(R.string.star_text_pad_web, String.valueOf(owned));
            SpannableStringBuilder ssb = SpannableCompat.builder(text, new String[]{owned}, new int[]{colorRes}, (int) sizeRight);
            tv_star_web_pad.setText(ssb);
        }
        if (ratingBarPad != null) {
            try {
                // Stars arrive as a string. A non-numeric value is caught and logged, and the
                // rating bar keeps its previous value.
                float star = Float.parseFloat(stars);
                ratingBarPad.setRating(star);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        L.i(TAG, "onNetworkQuality");
        // Integer average of send and receive quality. For example, tx 1 and rx 4 give 5/2 = 2,
        // which maps to image level 3. Averages outside 1–4 leave the icon unchanged.
        int quality = (txQuality + rxQuality) / 2;

        // uid 0 is the local user
        if (uid == 0) {
            if (!NetworkUtil.isNetworkConnected(CoreKit.getContext())) {
                // Level 10 marks no connection, distinct from levels 1–4 used for quality.
                iv_signal_student.setImageLevel(10);
                showToast(R.string.signal_is_too_weak, Toast.LENGTH_SHORT);
            } else {
                // The mapping is inverse: quality 1 gives level 4 and quality 4 gives level 1, and
                // only quality 4 also shows the weak-signal toast.
                if (quality == 1) {
                    iv_signal_student.setImageLevel(4);
                } else if (quality == 2) {
                    iv_signal_student.setImageLevel(3);
                } else if (quality == 3) {
                    iv_signal_student.setImageLevel(2);
                } else if (quality == 4) {
                    iv_signal_student.setImageLevel(1);
                    showToast(R.string.signal_is_too_weak, Toast.LENGTH_SHORT);
                }
            }

        } else if (MediaUid.isTeacherUid(uid)) {
            // The teacher icon uses the same mapping but has no offline check; uids that are
            // neither 0 nor the teacher change no icon.
            if (quality == 1) {
                iv_signal_teacher.setImageLevel(4);
            } else if (quality == 2) {
                iv_signal_teacher.setImageLevel(3);
            } else if (quality == 3) {
                iv_signal_teacher.setImageLevel(2);
            } else if (quality == 4) {
                iv_signal_teacher.setImageLevel(1);
                showToast(R.string.signal_is_too_weak, Toast.LENGTH_SHORT);
            }

        }

        // The raw tx and rx values are forwarded to the hybrid side for every uid, whether or not
        // an icon changed.
        LiveRtcApi.receiveCommand(RTCPacketCompat.buildNetworkStatus(uid, txQuality, rxQuality));

    }

    @Override
    public void onNetworkStatus() {
        super.onNetworkStatus();
        L.i(TAG, "onNetworkStatus-->");
        boolean connected = NetworkUtil.isNetworkConnected(CoreKit.getContext());
        // "ReconnectNetwork" with an empty JSON object is sent only when the page has finished
        // loading and the network is connected again.
        if (isPageFinished() && connected) {
            callHybridMethod("ReconnectNetwork", new JSONObject().toJSONString());
        }
        if (!connected) {
            // Unlike `onNetworkQuality`, this path null-checks the icon before setting the offline
            // level 10.
            if (iv_signal_student != null) {
                iv_signal_student.setImageLevel(10);
            }
            showToast(R.string.signal_is_too_weak, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Implemented by subclasses to call into the hybrid page; `onNetworkStatus` uses it with the
     * method name "ReconnectNetwork".
     */
    protected abstract void callHybridMethod(String method, String params);

    protected abstract boolean isPageFinished();

    // 释放
    @Override
    public void onDestroy() throws DestroyException {
        // Disposes the phrase panel and stops the timer, releases the `TipsEventManager`
        // singleton, and clears the star listener so later star updates no longer reach this
        // panel.
        super.onDestroy();
        if (phrasesPanelImpl != null) {
            phrasesPanelImpl.dispose();
            phrasesPanelImpl = null;
        }
        if (chronometer != null) {
            chronometer.stop();
        }
        TipsEventManager.release();
        LiveRtcApi.setOnStarsChangeListener(null);
    }

    /**
     * Hook run after the built-in handling of every click, including ids this class does not
     * handle.
     */
    protected void onViewClick(View v) {
    }

    protected void showStudentHead() {
        // The flag is updated on every device, while the head view only changes on pad.
        studentVideoOpen = "close";
        if (mPad) {
            if (iv_student_head != null) {
                iv_student_head.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getStudentVideoOpen() {
        return studentVideoOpen;
    }

    public String getTeacherVideoOpen() {
        return teacherVideoOpen;
    }

    protected void hideStudentHead() {
        // Marks the student's video as "open" and, on pad, hides the head image so the video can
        // take its place.
        studentVideoOpen = "open";
        if (mPad) {
            if (iv_student_head != null) {
                iv_student_head.setVisibility(View.GONE);
            }
        }
    }

    protected void showTeacherHead() {
        // Same pattern as the student methods, applied to the teacher flag and head view.
        teacherVideoOpen = "close";
        if (mPad) {
            if (iv_teacher_head != null) {
                iv_teacher_head.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideTeacherHead() {
        teacherVideoOpen = "open";
        if (mPad) {
            if (iv_teacher_head != null) {
                iv_teacher_head.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set for the duration of `onClick`, so a click delivered while another is still being handled
     * is ignored.
     */
    private boolean isFirstAction = false;

    @Override
    public final void onClick(View v) {
        if (isFirstAction) {
            return;
        }
        isFirstAction = true;
        int id = v.getId();
        if (id == R.id.panel_quick_phrase) {
            // The phrase panel toggles only when it is not mid-animation, so taps during an
            // animation are dropped.
            if (phrasesPanelImpl != null && !phrasesPanelImpl.isPlayAnimator()) {
                if (phrasesPanelImpl.isShowing()) {
                    phrasesPanelImpl.hide();
                } else {
                    phrasesPanelImpl.show();
                }
            }
        } else if (id == R.id.panel_audio_switch) {
            audioSwitch();
            // Reports the new mic and speaker state to the hybrid side after each toggle.
            notifyMenuChange();
        } else if (id == R.id.panel_speaker_switch) {
            speakerSwitch();
            notifyMenuChange();
        } else if (id == R.id.tv_menu_kill) {
            // Both kill ids end the session the same way.
            getModule().session.onHangUpSession();
        } else if (id == R.id.panel_menu_kill) {
            getModule().session.onHangUpSession();
        } else if (id == R.id.btn_open_chat || id == R.id.menu_open_chat_pad) {
            getModule().chat.openChat();
        }
        onViewClick(v);
        isFirstAction = false;
    }


    void createAvatar() {
        // When the student avatar URI parses, it is loaded with a gender-based default as
        // placeholder and registered with `ChatKit`; otherwise only the default resource is used.
        // Male picks the "nan" resource and any other value picks "nv".
        Uri avatorUri = UriCompat.parseTeacherAvatarUri(getData().studentAvator);
        int studentDefaultAvator;
        if (avatorUri != null) {
            if (GenderCompat.isMale(getData().getStudentSex())) {
                studentDefaultAvator = R.mipmap.iv_student_avator_nan_web;
            } else {
                studentDefaultAvator = R.mipmap.iv_student_avator_nv_web;
            }
            if (mPad) {
                GlideCompat.showImage(iv_student_head, avatorUri, studentDefaultAvator, studentDefaultAvator);
            }
            ChatKit.setAvatorRes(studentDefaultAvator);
            ChatKit.setAvatorUri(avatorUri);
        } else {
            if (GenderCompat.isMale(getData().getStudentSex())) {
                studentDefaultAvator = R.mipmap.iv_student_avator_nan_web;
            } else {
                studentDefaultAvator = R.mipmap.iv_student_avator_nv_web;
            }
            if (mPad) {
                GlideCompat.showImage(iv_student_head, studentDefaultAvator);
            }
            ChatKit.setAvatorRes(studentDefaultAvator);
        }


        String teacherImgUrl = getData().teacherImgUrl;
        int teacherDefaultAvator;
        // With no teacher image URL, male or unrecognised gender picks the "nan" default and
        // female picks "nv".
        if (TextUtils.isEmpty(teacherImgUrl)) {
            if (GenderCompat.isMale(getData().getTeacherSex())) {
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nan_web;
            } else if (GenderCompat.isFemale(getData().getTeacherSex())) {
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nv_web;
            } else {
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nan_web;
            }

            ChatKit.setTeacherRes(teacherDefaultAvator);

            Context context = CoreKit.getContext();
            if (mPad) {
                GlideCompat.showImage(iv_teacher_head, teacherDefaultAvator);
            }
            if (!TextUtils.isEmpty(getData().teacherName)) {
                // Each avatar is registered under the teacher name and its lower-cased form, and
                // the same is done for the teacher id, both for the drawable and the default
                // resource.
                ChatKit.setUserAvator(getData().teacherName, UriCompat.buildDrawable(context, teacherDefaultAvator));
                ChatKit.setUserAvator(getData().teacherName.toLowerCase(), UriCompat.buildDrawable(context, teacherDefaultAvator));
                ChatKit.setUserAvatorDefault(getData().teacherName, teacherDefaultAvator);
                ChatKit.setUserAvatorDefault(getData().teacherName.toLowerCase(), teacherDefaultAvator);
            }

            if (!TextUtils.isEmpty(getData().teacherId)) {
                ChatKit.setUserAvator(getData().teacherId, UriCompat.buildDrawable(context, teacherDefaultAvator));
                ChatKit.setUserAvator(getData().teacherId.toLowerCase(), UriCompat.buildDrawable(context, teacherDefaultAvator));
                ChatKit.setUserAvatorDefault(getData().teacherId, teacherDefaultAvator);
                ChatKit.setUserAvatorDefault(getData().teacherId.toLowerCase(), teacherDefaultAvator);
            }

        } else {
            if (GenderCompat.isMale(getData().getTeacherSex())) {
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nan_web;
            } else if (GenderCompat.isFemale(getData().getTeacherSex())) {
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nv_web;
            } else {
                // With an image URL present, an unrecognised gender falls to the "nv" default,
                // unlike the empty-URL branch above.
                teacherDefaultAvator = R.mipmap.iv_teacher_avator_nv_web;
            }

            ChatKit.setTeacherRes(teacherDefaultAvator);
            if (mPad) {
                GlideCompat.showImage(iv_teacher_head, Uri.parse(teacherImgUrl), teacherDefaultAvator);
            }
            if (!TextUtils.isEmpty(getData().teacherName)) {
                // The parsed URL becomes the avatar for each key, with the gender default kept as
                // the fallback resource.
                ChatKit.setUserAvator(getData().teacherName, Uri.parse(teacherImgUrl));
                ChatKit.setUserAvator(getData().teacherName.toLowerCase(), Uri.parse(teacherImgUrl));
                ChatKit.setUserAvatorDefault(getData().teacherName, teacherDefaultAvator);
                ChatKit.setUserAvatorDefault(getData().teacherName.toLowerCase(), teacherDefaultAvator);
            }

            if (!TextUtils.isEmpty(getData().teacherId)) {
                ChatKit.setUserAvator(getData().teacherId, Uri.parse(teacherImgUrl));
                ChatKit.setUserAvator(getData().teacherId.toLowerCase(), Uri.parse(teacherImgUrl));
                ChatKit.setUserAvatorDefault(getData().teacherId, teacherDefaultAvator);
                ChatKit.setUserAvatorDefault(getData().teacherId.toLowerCase(), teacherDefaultAvator);
            }
        }

    }

    /***-------------------------------------扬声器控制区域：扬声器 快捷短语------------------------------**/
    private boolean micSwitch = true;            // 是否开启音频
    private boolean speakerSwitch = true;       // 扬声器开关

    /**
     * Applies the current speaker flag without flipping it. When the flag is off, all remote audio
     * is muted. The engine is updated even when the icon view is missing.
     */
    private void initSpeakerSwitch() {
        if (getModule().rtcEngine != null) {
            getModule().rtcEngine.muteAllRemoteAudioStreams(!speakerSwitch);
        }
        if (iv_speaker_switch == null) {
            return;
        }
        if (speakerSwitch) {
            iv_speaker_switch.setImageResource(R.drawable.selector_speaker_on_web_top);
        } else {
            iv_speaker_switch.setImageResource(R.drawable.selector_speaker_off_web);
        }
    }

    /**
     * 切换扬声器
     */
    public void speakerSwitch() {
        // Flips the flag first, then applies it like `initSpeakerSwitch`; for example, true
        // becomes false, which mutes all remote audio and shows the off icon.
        speakerSwitch = !speakerSwitch;
        if (getModule().rtcEngine != null) {
            getModule().rtcEngine.muteAllRemoteAudioStreams(!speakerSwitch);
        }
        if (iv_speaker_switch == null) {
            return;
        }
        if (speakerSwitch) {
            iv_speaker_switch.setImageResource(R.drawable.selector_speaker_on_web_top);
        } else {
            iv_speaker_switch.setImageResource(R.drawable.selector_speaker_off_web);
        }
    }

    /**
     * 应用麦克风状态
     */
    private void initAudioSwitch() {
        // Muting the local stream is the inverse of the flag: mic on means not muted.
        if (getModule().rtcEngine != null) {
            getModule().rtcEngine.muteLocalAudioStream(!micSwitch);
        }

        if (iv_audio_switch == null) {
            return;
        }
        if (micSwitch) {
            iv_audio_switch.setImageResource(R.drawable.selector_mic_on_web);
        } else {
            iv_audio_switch.setImageResource(R.drawable.selector_mic_off_web);
        }
    }

    /**
     * 切换麦克风
     */
    public void audioSwitch() {
        // Flips the mic flag and applies it the same way as `initAudioSwitch`.
        micSwitch = !micSwitch;
        if (getModule().rtcEngine != null) {
            getModule().rtcEngine.muteLocalAudioStream(!micSwitch);
        }

        if (iv_audio_switch == null) {
            return;
        }
        if (micSwitch) {
            iv_audio_switch.setImageResource(R.drawable.selector_mic_on_web);
        } else {
            iv_audio_switch.setImageResource(R.drawable.selector_mic_off_web);
        }
    }


    public void resetMedia() {
        micSwitch = true;
        speakerSwitch = true;
        initSpeakerSwitch();
        initAudioSwitch();
        // Sends value 1 for both commands, matching what `notifyMenuChange` sends when mic (52)
        // and speaker (51) are on.
        LiveRtcApi.receiveCommand(RTCPacketCompat.buildReceiveCommand(52, 1));
        LiveRtcApi.receiveCommand(RTCPacketCompat.buildReceiveCommand(51, 1));
    }

    protected void notifyMenuChange() {
        // Posted to the UI thread. The flags are read when the task runs, so it reports the latest
        // state even if several toggles happened before it ran.
        uiTask(new Runnable() {
            @Override
            public void run() {
                int speaker = speakerSwitch ? 1 : 0;
                int mic = micSwitch ? 1 : 0;
                LiveRtcApi.receiveCommand(RTCPacketCompat.buildReceiveCommand(52, mic));
                LiveRtcApi.receiveCommand(RTCPacketCompat.buildReceiveCommand(51, speaker));
            }
        });

    }

    @Override
    public void onRtcJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Media is reset on every successful join, whichever uid joined. The tips below are posted
        // only on pad.
        resetMedia();
        if (getData() == null || !getData().isPad) {
            return;
        }
        Context context = CoreKit.getContext();
        if (MediaUid.isTeacherUid(uid)) {
            // A teacher uid posts the teacher-join tip. Otherwise, a uid equal to the RTM client's
            // media uid posts the student-join tip, and any other uid posts nothing.
            TipsEvent.build(TipsEvent.TYPE_TIPS, context.getString(R.string.msg_tips_teacher_join_audio_channel_ok), System.currentTimeMillis(), true);

        } else if (getModule() != null) {
            IRtmClient rtmClient = getModule().rtmClient;
            if (rtmClient != null && rtmClient.getMediaUid() == uid) {
                TipsEvent.build(TipsEvent.TYPE_TIPS, context.getString(R.string.msg_tips_student_join_audio_channel_ok), System.currentTimeMillis(), true);
            }
        }
    }

    @Override
    public void onRtcUserJoined(int uid, int elapsed) {
        if (getData() == null || !getData().isPad) {
            return;
        }
        // Only a teacher joining produces a tip; other remote users are ignored.
        if (MediaUid.isTeacherUid(uid)) {
            TipsEvent.build(TipsEvent.TYPE_TIPS, CoreKit.getContext().getString(R.string.msg_tips_teacher_join_audio_channel_ok), System.currentTimeMillis(), true);
        }
    }

    @Override
    public void acceptLive() {

    }

    /**
     * Implemented by subclasses to report whether the hybrid layer has been initialised.
     */
    protected abstract boolean isHybridInit();
/***-------------------------------------扬声器控制区域：扬声器 快捷短语 结束--------------------------**/
}
