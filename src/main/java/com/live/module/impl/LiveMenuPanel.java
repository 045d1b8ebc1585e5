/*
 * Runs an in-call menu in which two side panels slide in on a tap and slide back out after five
 * idle seconds. Its buttons toggle the local mic and remote audio, pick a paint color, open chat
 * or hang up, and a running score is spread across five star labels. Touches reach onTouchEvent,
 * which either opens the menu through actionOpenMenuHome or posts hideTast on the container's
 * main-thread handler. showListener and hideListener set openMenu and menuAnimRunning at animation
 * start and end, and onTouchEvent ignores touches while menuAnimRunning is true. createView must
 * run before any click, score or touch handling, since those handlers use the views it looks up
 * without null checks.
 */
package com.live.module.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytetor.core.util.Net;
import com.cytetor.core.util.Value;
import com.evdano.im.packet.RtsPacket;
import com.evdano.im.packet.entity.Status;
import com.live.compat.LiveCompat;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.live.module.panel.BaseMenuPanel;
import com.quavovo.live.R;

public class LiveMenuPanel extends BaseMenuPanel implements View.OnClickListener {
    Button audioSwitchBtn;
    Button speakerSwitchBtn;
    View right_menu_panel;
    View left_menu_panel;
    View right_panel;
    View left_panel;
    /**
     * True from the start of the slide-in until the end of the slide-out; onTouchEvent uses it to
     * choose between opening and hiding the menu.
     */
    boolean openMenu = Boolean.FALSE;
    TextView tv_menu;
    Button tv_menu_kill;
    TextView tv_menu_chat;

    /**
     * The six color labels carry a String tag each; tv_color_selecter shows the chosen color and
     * keeps a copy of its tag.
     */
    TextView tv_color_white,tv_color_black,tv_color_red,tv_color_yellow,tv_color_blue,tv_color_green,tv_color_selecter;

    /**
     * Running total of every score passed to addStarScoring; the five fields below hold each
     * star's share as last set there.
     */
    private int mUserTotalScore;
    private int mStarOneScoreN1;
    private int mStarOneScoreN2;
    private int mStarOneScoreN3;
    private int mStarOneScoreN4;
    private int mStarOneScoreN5;
    TextView tv_star_n_1,tv_star_n_2,tv_star_n_3,tv_star_n_4,tv_star_n_5;

    /**
     * audioOpen is passed straight to muteLocalAudioStream, so true means the local stream is
     * muted and the mic-off drawable is shown; speakerOpen true leaves remote streams unmuted.
     */
    private boolean audioOpen = false;
    private boolean speakerOpen = true;

    public String TAG = "LiveMenuPanel";

    public LiveMenuPanel(UserContainer userContainer, LiveContainer liveContainer, View viewRoot) {
        super(userContainer, liveContainer, viewRoot);
    }

    @Override
    public void acceptView() {

    }

    @Override
    public void acceptLive() {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touches are dropped while a slide-in or slide-out runs, so a tap cannot start a second
        // animation on top of the first.
        if (menuAnimRunning) {
            return;
        }
        // Only ACTION_DOWN acts; moves and ups fall through to the default branch and do nothing.
        int actionMask = event.getAction();
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                if (openMenu) {
                    // Hides through the same handler and Runnable that the five-second timeout
                    // uses.
                    getLiveContainer().mainThread.post(hideTast);
                } else {
                    actionOpenMenuHome();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPaintColor() {
        // Returns the tag stored by the last color click, or null if no color has been picked or
        // createView has not run yet.
        return tv_color_selecter != null? (String)tv_color_selecter.getTag():null;
    }


    @Override
    public void reportStatus(){
        // Builds a Status from both toggle flags, each converted by LiveCompat, plus the device's
        // network state, and sends it as command 200 through moduleLiveProxy; onClick calls this
        // after each mic or speaker toggle.
        Status status = new Status(getRootView().getContext());
        status.setAudioOpen(LiveCompat.audioValue(audioOpen));
        status.setSpeakerOpen(LiveCompat.speakerVlaue(speakerOpen));
        status.setNetwork(Net.network(getRootView().getContext()));
        RtsPacket<Status> rtsPacket = new RtsPacket<>();
        rtsPacket.setCmd(200);
        rtsPacket.setData(status);
        getLiveContainer().moduleLiveProxy.sendPacket(rtsPacket);
    }

    @Override
    public int setUserTotalScore(int totalScore) {
        return mUserTotalScore;
    }

    @Override
    public int getUserTotalScore() {
        return mUserTotalScore;
    }

    /**
     * getN1 to getN5 return each star's points exactly as addStarScoring last left them.
     */
    @Override
    public int getN1() {
        return mStarOneScoreN1;
    }

    @Override
    public int getN2() {
        return mStarOneScoreN2;
    }

    @Override
    public int getN3() {
        return mStarOneScoreN3;
    }

    @Override
    public int getN4() {
        return mStarOneScoreN4;
    }

    @Override
    public int getN5() {
        return mStarOneScoreN5;
    }

    @Override
    public void createView() {

        // Every view is looked up through the base panel's findViewById; the listener calls below
        // would throw if any id were missing from the layout.
        tv_color_selecter = (TextView) findViewById(R.id.tv_color_selecter);
        tv_star_n_1 = (TextView) findViewById(R.id.tv_star_n_1);
        tv_star_n_2 = (TextView) findViewById(R.id.tv_star_n_2);
        tv_star_n_3 = (TextView) findViewById(R.id.tv_star_n_3);
        tv_star_n_4 = (TextView) findViewById(R.id.tv_star_n_4);
        tv_star_n_5 = (TextView) findViewById(R.id.tv_star_n_5);
        tv_color_white = (TextView) findViewById(R.id.tv_color_white);
        tv_color_black = (TextView) findViewById(R.id.tv_color_black);
        tv_color_red = (TextView) findViewById(R.id.tv_color_red);
        tv_color_yellow = (TextView) findViewById(R.id.tv_color_yellow);
        tv_color_blue = (TextView) findViewById(R.id.tv_color_blue);
        tv_color_green = (TextView) findViewById(R.id.tv_color_green);
        audioSwitchBtn = (Button) findViewById(R.id.audio_switch);
        speakerSwitchBtn = (Button) findViewById(R.id.speaker_switch);
        right_menu_panel = findViewById(R.id.right_menu_panel);
        left_menu_panel = findViewById(R.id.left_menu_panel);
        right_panel = findViewById(R.id.right_panel);
        left_panel = findViewById(R.id.left_panel);


        tv_menu = (TextView) findViewById(R.id.tv_menu_home);
        tv_menu_kill = (Button) findViewById(R.id.tv_menu_kill);
        tv_menu_chat = (TextView) findViewById(R.id.tv_menu_chat);
        // All clickable views route to this panel's onClick, which dispatches on the view id.
        tv_color_white.setOnClickListener(this);
        tv_color_black.setOnClickListener(this);
        tv_color_red.setOnClickListener(this);
        tv_color_yellow.setOnClickListener(this);
        tv_color_blue.setOnClickListener(this);
        tv_color_green.setOnClickListener(this);
        audioSwitchBtn.setOnClickListener(this);
        speakerSwitchBtn.setOnClickListener(this);
        tv_menu.setOnClickListener(this);
        tv_menu_kill.setOnClickListener(this);
        tv_menu_chat.setOnClickListener(this);


        // Applies the starting audioOpen value (false) to the engine and the mic button before any
        // user toggle.
        initAudioSwitch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // Each star holds up to 20 points; the total fills the stars in order.
    void addStarScoring(int newScore){
        Log.i(TAG, "newScore ="+newScore);
       mUserTotalScore += newScore;
        Log.i(TAG, "TotalScore ="+mUserTotalScore);
        // Example: a total of 47 gives star_count 2 and star_surplus 7, so stars one and two
        // become 20 and star three becomes 7, while stars four and five keep their earlier values.
        int star_count= mUserTotalScore/20;
        int star_surplus= mUserTotalScore%20;
        // At a total of exactly 100 the last branch fills all five stars; from 120 upward
        // star_count exceeds 5, no branch matches, and the stars keep their previous values.
        if (star_count==0){
           mStarOneScoreN1 = star_surplus;
        }else if (star_count==1){
           mStarOneScoreN1 = 20;
           mStarOneScoreN2 = star_surplus;
        }else if (star_count==2){
           mStarOneScoreN1 = 20;
           mStarOneScoreN2 = 20;
           mStarOneScoreN3 = star_surplus;
        }else if (star_count==3){
           mStarOneScoreN1 = 20;
           mStarOneScoreN2 = 20;
           mStarOneScoreN3 = 20;
           mStarOneScoreN4 = star_surplus;
        }else if (star_count==4){
           mStarOneScoreN1 = 20;
           mStarOneScoreN2 = 20;
           mStarOneScoreN3 = 20;
           mStarOneScoreN4 = 20;
           mStarOneScoreN5 = star_surplus;
        }else if (star_count==5){
           mStarOneScoreN1 = 20;
           mStarOneScoreN2 = 20;
           mStarOneScoreN3 = 20;
           mStarOneScoreN4 = 20;
           mStarOneScoreN5 = 20;
        }
        // Labels are refreshed on every call, even when no branch changed a value.
        updateStarView();
    }
    /**
     * Writes each star's points as text and sets a star's selected state only when it holds the
     * full 20; any other value clears it.
     */
    void updateStarView(){
        tv_star_n_1.setText(String.valueOf(mStarOneScoreN1));
        tv_star_n_2.setText(String.valueOf(mStarOneScoreN2));
        tv_star_n_3.setText(String.valueOf(mStarOneScoreN3));
        tv_star_n_4.setText(String.valueOf(mStarOneScoreN4));
        tv_star_n_5.setText(String.valueOf(mStarOneScoreN5));
        if (mStarOneScoreN1==20) {
            tv_star_n_1.setSelected(true);
        }else {
            tv_star_n_1.setSelected(false);
        }
        if (mStarOneScoreN2==20) {
            tv_star_n_2.setSelected(true);
        }else {
            tv_star_n_2.setSelected(false);
        }
        if (mStarOneScoreN3==20) {
            tv_star_n_3.setSelected(true);
        }else {
            tv_star_n_3.setSelected(false);
        }
        if (mStarOneScoreN4==20) {
            tv_star_n_4.setSelected(true);
        }else {
            tv_star_n_4.setSelected(false);
        }
        if (mStarOneScoreN5==20) {
            tv_star_n_5.setSelected(true);
        }else {
            tv_star_n_5.setSelected(false);
        }
    }

    @Override
    public void observerScore(int score) {
        addStarScoring(score);
    }

    @Override
    public View getLocationView(int score) {
        switch (score){
            case 1:
                return tv_star_n_1;
            case 2:
                return tv_star_n_2;
            case 3:
                return tv_star_n_3;
            case 4:
                return tv_star_n_4;
            case 5:
                return tv_star_n_5;
            default:
                return null;
        }
    }


    /**
     * Pushes the current speakerOpen value to the engine and the button without flipping it.
     */
    private void initSpeakerSwitch(){
        // The engine may be absent; the button background is still updated so the UI matches the
        // flag.
        if(getLiveContainer().rtcEngine != null) {
            getLiveContainer().rtcEngine.muteAllRemoteAudioStreams(!speakerOpen);
        }
        if (speakerOpen) {
            speakerSwitchBtn.setBackgroundResource(R.drawable.selector_speaker_on);
        } else {
            speakerSwitchBtn.setBackgroundResource(R.drawable.selector_speaker_off);
        }
    }
    private void speakerSwitch(){
        // The flag flips first so the engine and the background both see the new value; from the
        // default true, the first click mutes all remote streams and shows the speaker-off
        // drawable.
        speakerOpen = !speakerOpen;
        if(getLiveContainer().rtcEngine != null) {
            getLiveContainer().rtcEngine.muteAllRemoteAudioStreams(!speakerOpen);
        }
        if (speakerOpen) {
            speakerSwitchBtn.setBackgroundResource(R.drawable.selector_speaker_on);
        } else {
            speakerSwitchBtn.setBackgroundResource(R.drawable.selector_speaker_off);
        }
    }

    private void initAudioSwitch(){
        if(getLiveContainer().rtcEngine != null) {
            getLiveContainer().rtcEngine.muteLocalAudioStream(audioOpen);
        }
        if (audioOpen) {
            audioSwitchBtn.setBackgroundResource(R.drawable.selector_mic_off);
        } else {
            audioSwitchBtn.setBackgroundResource(R.drawable.selector_mic_on);
        }
    }
    private void audioSwitch(){
        // From the default false, the first click sets audioOpen to true, mutes the local stream
        // and shows the mic-off drawable; a second click undoes both.
        audioOpen = !audioOpen;
        if(getLiveContainer().rtcEngine != null) {
            getLiveContainer().rtcEngine.muteLocalAudioStream(audioOpen);
        }
        if (audioOpen) {
            audioSwitchBtn.setBackgroundResource(R.drawable.selector_mic_off);
        } else {
            audioSwitchBtn.setBackgroundResource(R.drawable.selector_mic_on);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.audio_switch) {
            audioSwitch();
            // Restarts the five-second auto-hide so the menu stays open while the user toggles,
            // then reports the new state.
            resetHideTask(true);
            reportStatus();
        } else if (id == R.id.speaker_switch) {
            speakerSwitch();
            resetHideTask(true);
            reportStatus();
        } else if (id == R.id.tv_menu_kill) {
            getLiveContainer().moduleLiveProxy.onHangUpSession();
        } else if (id == R.id.tv_menu_home) {
            // Only opens: while the menu is open, actionOpenMenuHome skips its work because
            // openMenu is true.
            actionOpenMenuHome();
        } else if (id == R.id.tv_menu_chat) {
            getLiveContainer().moduleLiveProxy.openChat();
        } else if (id == R.id.tv_color_white) {
            // Each color branch copies the clicked view's tag onto tv_color_selecter, where
            // getPaintColor reads it back, and forwards the same string to moduleLiveProxy; the
            // cast throws if a tag is not a String.
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_white);
            tv_color_selecter.setTag(view.getTag());
            String color = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color);
        } else if (id == R.id.tv_color_black) {
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_black);
            tv_color_selecter.setTag(view.getTag());
            String color2 = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color2);
        } else if (id == R.id.tv_color_red) {
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_red);
            tv_color_selecter.setTag(view.getTag());
            String color3 = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color3);
        } else if (id == R.id.tv_color_yellow) {
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_yellow);
            tv_color_selecter.setTag(view.getTag());
            String color4 = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color4);
        } else if (id == R.id.tv_color_blue) {
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_blue);
            tv_color_selecter.setTag(view.getTag());
            String color5 = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color5);
        } else if (id == R.id.tv_color_green) {
            tv_color_selecter.setBackgroundResource(R.drawable.shape_color_item_green);
            tv_color_selecter.setTag(view.getTag());
            String color6 = (String) view.getTag();
            getLiveContainer().moduleLiveProxy.setPaintColor(color6);
        }
    }

    /**
     * Set by the listeners for the 300 ms that each animation runs.
     */
    boolean menuAnimRunning = false;
    /**
     * Always removes every pending post of hideTast; with after true it then schedules a fresh one
     * 5000 ms out, so only the latest reset decides when the menu hides.
     */
    void resetHideTask(boolean after) {
        getLiveContainer().mainThread.removeCallbacks(hideTast);
        if (after) {
            getLiveContainer().mainThread.postDelayed(hideTast, 5 * 1000);
        }
    }

    void actionOpenMenuHome() {
        // Offset from Value.dp2px for 90; the left panel starts that far to the left and the right
        // panel that far to the right, and both end at translationX 0.
        int translationLeft = Value.dp2px(getRootView().getContext(), 90);
        if (!openMenu) {
            // Cancels any queued hide before the slide-in; showListener schedules a new one when
            // the slide-in ends.
            resetHideTask(false);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(left_menu_panel, "translationX", -translationLeft, 0), ObjectAnimator.ofFloat(right_menu_panel, "translationX", translationLeft, 0));
            set.removeAllListeners();
            set.addListener(showListener);
            set.setDuration(300).start();
        }
    }
    // Slides both menu panels back out of view.
    Runnable hideTast = new Runnable() {
        @Override
        public void run() {
            // Mirrors the open animation, moving both panels from 0 back out by the same offset.
            int translationLeft = Value.dp2px(getRootView().getContext(), 90);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(left_menu_panel, "translationX", 0, -translationLeft), ObjectAnimator.ofFloat(right_menu_panel, "translationX", 0, translationLeft));
            set.removeAllListeners();
            set.addListener(hideListener);
            // right_panel becomes visible again as the hide starts, undoing what showListener did
            // at the end of the slide-in.
            right_panel.setVisibility(View.VISIBLE);
            set.setDuration(300).start();
        }
    };

    Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Panels become visible at the start so the slide-in can be seen, and openMenu is set
            // at once rather than at the end.
            left_menu_panel.setVisibility(View.VISIBLE);
            right_menu_panel.setVisibility(View.VISIBLE);
            openMenu = true;
            menuAnimRunning = true;
            // Drops any hide posted between actionOpenMenuHome's cancel and this start.
            getLiveContainer().mainThread.removeCallbacks(hideTast);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The five-second auto-hide starts only after the slide-in finishes; right_panel stays
            // invisible while the menu is open.
            resetHideTask(true);
            right_panel.setVisibility(View.INVISIBLE);
            menuAnimRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };


    Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Blocks touches during the slide-out; openMenu stays true until it ends.
            menuAnimRunning = true;

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Panels go GONE only after the slide-out, and openMenu turns false so the next
            // ACTION_DOWN opens the menu again.
            left_menu_panel.setVisibility(View.GONE);
            right_menu_panel.setVisibility(View.GONE);
            openMenu = false;
            menuAnimRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

}
