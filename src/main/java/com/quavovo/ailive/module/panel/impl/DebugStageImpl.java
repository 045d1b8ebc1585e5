/*
 * Provides a debug panel that is shown only when CoreKit.isDebug() is true, although its buttons
 * are wired whenever debug_layout exists. Most buttons build a fastjson JSONObject with a "type"
 * code, sometimes with a nested "data" object. They pass it to
 * getModule().route.onRouteHtmlToAppReceiveCommand as the JSON string, the object and the type, so
 * route commands can be tried from native buttons. The sound buttons form a separate path. Loading
 * preloads the downloader's sound list into the audio module, and updateSoundButton binds each
 * returned id to one of up to fifteen buttons through its tag. soundListener then toggles play and
 * stop for that id. In debug mode the panel also registers as the route's audio-frame listener and
 * shows sound levels on the UI thread.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.compat.ViewsCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.download.result.SoundItem;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.media.Audio;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.Stage;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class DebugStageImpl extends Stage implements View.OnClickListener, OnAudioFrameListener {
    private View mView;
    private View debug_body_layout;
    private View show_debug;
    private View show_tips;
    private View show_action_tips;
    private View layout_color;
    private View start_audiolevel;
    private View stop_audiolevel;
    private TextView tv_audio_level;
    private View play_music;
    private View stop_music;
    private View play_video;
    private View play_svga_excellent;
    private View play_svga_missed;
    private View play_svga_nicetry;
    private View btn_test_svga_play_min;

    /**
     * Holds only the buttons that were found. Index i here pairs with soundIds index i in
     * updateSoundButton, so it need not match the same index in ids_sounds.
     */
    private List<View> btn_sound_list = new ArrayList<>();
    /**
     * Fifteen ids, so at most fifteen preloaded sounds get a button; further ids in soundIds get
     * none.
     */
    int[] ids_sounds = new int[]{R.id.btn_test_sound_1, R.id.btn_test_sound_2, R.id.btn_test_sound_3, R.id.btn_test_sound_4
            , R.id.btn_test_sound_5, R.id.btn_test_sound_6, R.id.btn_test_sound_7, R.id.btn_test_sound_8
            , R.id.btn_test_sound_9, R.id.btn_test_sound_10, R.id.btn_test_sound_11, R.id.btn_test_sound_12
            , R.id.btn_test_sound_13, R.id.btn_test_sound_14, R.id.btn_test_sound_15};
    private View btn_test_load_sound;
    private View btn_test_release_sound;
    private View btn_test_stop_sound;

    /**
     * The index starts at white, but each click advances it before applying a color, so clicks
     * give yellow, red, green, then white again.
     */
    private int[] colors = new int[]{Color.WHITE, Color.YELLOW, Color.RED, Color.GREEN};
    private int colorIndex = 0;
    private int totalScore = 0;

    /**
     * The tag is the preloaded id that updateSoundButton stored; a button with no tag yet does
     * nothing. Each tap toggles that effect between playing and stopped.
     */
    private View.OnClickListener soundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer id = (Integer) v.getTag();
            Audio audio = getModule().audio;
            if (id != null) {
                if (audio.isPlaying(id)) {
                    audio.stopEffect(id);
                } else {
                    audio.playEffect(id);
                }
            }
        }
    };
    /**
     * Replaced by the list that preloadEffect returns, and cleared on release.
     */
    private List<Integer> soundIds = new ArrayList<>();
    /**
     * Prevents a second preload until the sounds are released.
     */
    private boolean loadSound = false;

    public DebugStageImpl(AiData data, AiModule module, View rootView) {
        super(data, module, rootView);
    }

    @Override
    public void createView() {
        mView = findViewById(R.id.debug_layout);
        if (mView != null) {
            // Only visibility depends on the debug flag; the lookups and listeners below run in
            // both cases.
            if (CoreKit.isDebug()) {
                mView.setVisibility(View.VISIBLE);
                getModule().route.setDebugOnAudioFrameListener(this);
            } else {
                mView.setVisibility(View.GONE);
            }
            debug_body_layout = mView.findViewById(R.id.debug_body_layout);
            tv_audio_level = mView.findViewById(R.id.tv_debug_audiolevel);
            // The returned views are kept so onDestroy can hand them to ViewsCompat.destroy.
            this.show_debug = ViewsCompat.fsol(mView, R.id.btn_test_show_debug, this);
            this.show_tips = ViewsCompat.fsol(mView, R.id.btn_test_show_tips, this);
            this.show_action_tips = ViewsCompat.fsol(mView, R.id.btn_test_show_action_tips, this);
            layout_color = ViewsCompat.fsol(mView, R.id.btn_layout_color, this);
            start_audiolevel = ViewsCompat.fsol(mView, R.id.btn_test_start_audiolevel, this);
            stop_audiolevel = ViewsCompat.fsol(mView, R.id.btn_test_stop_audiolevel, this);
            play_music = ViewsCompat.fsol(mView, R.id.btn_test_play_music, this);
            stop_music = ViewsCompat.fsol(mView, R.id.btn_test_stop_music, this);
            play_video = ViewsCompat.fsol(mView, R.id.btn_test_play_video, this);

            play_svga_excellent = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_excellent, this);
            play_svga_missed = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_missed, this);
            play_svga_nicetry = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_nicetry, this);
            btn_test_svga_play_min = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_min, this);

            btn_test_load_sound = ViewsCompat.fsol(mView, R.id.btn_test_load_sound, this);
            btn_test_release_sound = ViewsCompat.fsol(mView, R.id.btn_test_release_sound, this);
            btn_test_stop_sound = ViewsCompat.fsol(mView, R.id.btn_test_stop_sound, this);
            // Ids that yield no view are skipped, so btn_sound_list may hold fewer than fifteen
            // buttons.
            for (int i = 0; i < ids_sounds.length; i++) {
                View btnSound = ViewsCompat.fsol(mView, ids_sounds[i], soundListener);
                if (btnSound != null) {
                    btn_sound_list.add(btnSound);
                }
            }

        }
    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void acceptView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the list is cleared; the list and soundListener are then
        // dropped from the stage.
        if (btn_sound_list != null) {
            int size = btn_sound_list.size();
            for (int i = 0; i < size; i++) {
                btn_sound_list.get(i).setOnClickListener(null);
            }
            btn_sound_list.clear();
        }
        ViewsCompat.destroy(btn_test_load_sound
                , btn_test_release_sound
                , btn_test_stop_sound
                , show_debug
                , show_tips
                , show_action_tips
                , layout_color
                , start_audiolevel
                , stop_audiolevel);
        ViewsCompat.destroy(play_music
                , stop_music
                , play_video
                , play_svga_excellent
                , play_svga_missed
                , play_svga_nicetry
                , btn_test_svga_play_min);
        btn_sound_list = null;
        soundListener = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_test_show_tips) {
            // The current time in milliseconds followed by "-test" makes each tip text differ from
            // the one before.
            String tips = StringCompat.string(System.currentTimeMillis(), "-test");
            getModule().views.showStatusTips(tips, null, null, null);
        } else if (id == R.id.btn_layout_color) {
            View ailve_home_layout = findViewById(R.id.ailve_home_layout);
            if (ailve_home_layout != null) {
                colorIndex++;
                // Wraps the index back to 0 once it passes the last color, so it stays within
                // colors.
                if (colorIndex >= colors.length) colorIndex = 0;
                ailve_home_layout.setBackgroundColor(colors[colorIndex]);
            }
        } else if (id == R.id.btn_test_show_action_tips) {
            String tips = "课程时间:xxxx";
            getModule().views.showStatusTips(tips, "exit", null, "#66000000");
        } else if (id == R.id.btn_test_start_audiolevel) {
            // The same type code is sent both inside the JSON and as the third argument.
            JSONObject data = new JSONObject();
            data.put("type", "15");
            getModule().route.onRouteHtmlToAppReceiveCommand(data.toJSONString(), data, "15");
        } else if (id == R.id.btn_test_stop_audiolevel) {
            JSONObject data = new JSONObject();
            data.put("type", "16");
            getModule().route.onRouteHtmlToAppReceiveCommand(data.toJSONString(), data, "16");
        } else if (id == R.id.btn_test_show_debug) {
            // Shows or hides the panel body while the toggle button stays visible.
            if (debug_body_layout.getVisibility() == View.GONE) {
                debug_body_layout.setVisibility(View.VISIBLE);
            } else {
                debug_body_layout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_test_load_sound) {
            // Loading disables its own button and enables release, so the two buttons alternate.
            if (!loadSound) {
                v.setEnabled(false);
                List<SoundItem> soundList = getModule().downloader.getSoundList();
                soundIds = getModule().audio.preloadEffect(soundList);
                btn_test_release_sound.setEnabled(true);
                loadSound = true;
                updateSoundButton();
            }
        } else if (id == R.id.btn_test_release_sound) {
            // Release always unloads the effects, but it re-enables loading only if a load had
            // taken place. Clearing soundIds then hides every sound button.
            v.setEnabled(false);
            getModule().audio.unloadEffect();
            if (loadSound) {
                btn_test_load_sound.setEnabled(true);
                loadSound = false;
            }
            if (soundIds != null) {
                soundIds.clear();
                updateSoundButton();
            }
        } else if (id == R.id.btn_test_stop_sound) {
            getModule().audio.stopAllEffect();
        } else if (id == R.id.btn_test_play_music) {
            JSONObject data = new JSONObject();
            data.put("type", "35");
            JSONObject param = new JSONObject();
            // url and mediaId carry the same value.
            param.put("url", "https://static-cdn.example/Unit_1_Letter_Chant.mp3");
            param.put("mediaId", "https://static-cdn.example/Unit_1_Letter_Chant.mp3");
            data.put("data", param);
            String jsonStr = data.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonStr, data, "35");

        } else if (id == R.id.btn_test_stop_music) {
            JSONObject data = new JSONObject();
            data.put("type", "36");
            String jsonStr = data.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonStr, data, "36");

        } else if (id == R.id.btn_test_play_video) {
            JSONObject data = new JSONObject();
            data.put("type", "37");
            JSONObject param = new JSONObject();
            param.put("url", "http://static-cdn.example/Dialogue_Vedio.mp4");
            param.put("mediaId", "http://static-cdn.example/Dialogue_Vedio.mp4");
            data.put("data", param);
            String jsonStr = data.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonStr, data, "37");
            //播放全屏
            debug_body_layout.setVisibility(View.GONE);
        } else if (id == R.id.btn_test_svga_play_excellent
                || id == R.id.btn_test_svga_play_missed
                || id == R.id.btn_test_svga_play_nicetry) {
            // The url comes from the clicked button's tag, so the tag must be a String or null.
            String url = (String) v.getTag();
            JSONObject data = new JSONObject();
            data.put("type", "40");
            JSONObject param = new JSONObject();
            param.put("url", url);
            param.put("mediaId", url);
            data.put("data", param);
            String jsonStr = data.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonStr, data, "40");
            debug_body_layout.setVisibility(View.GONE);
        } else if (id == R.id.btn_test_svga_play_min) {
            JSONObject data = new JSONObject();
            data.put("type", "11");
            JSONObject param = new JSONObject();
            // The score grows by 5 on each click, giving 5, 10, 15 and so on for the life of the
            // stage.
            totalScore += 5;
            param.put("totalScore", totalScore);
            data.put("data", param);
            String jsonStr = data.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonStr, data, "11");
            //播放全屏
            debug_body_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with 15 buttons and 4 ids, buttons 0 to 3 become enabled, visible and tagged with
     * their ids, and buttons 4 to 14 are disabled and hidden. An empty list hides them all.
     */
    private void updateSoundButton() {
        if (soundIds != null) {
            int size = btn_sound_list.size();
            int soundIdSize = soundIds.size();
            for (int i = 0; i < size; i++) {
                View vSound = btn_sound_list.get(i);
                if (i < soundIdSize) {
                    Integer packId = soundIds.get(i);
                    vSound.setEnabled(true);
                    vSound.setTag(packId);
                    vSound.setVisibility(View.VISIBLE);
                } else {
                    vSound.setEnabled(false);
                    vSound.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onAudioFrame(byte[] bytes) {

    }

    void updateAudioLevel(final ZegoSoundLevelInfo level) {
        if (tv_audio_level != null) {
            // The text is set through Lite.task.ui, so the level is shown on the UI thread
            // whichever thread delivers it.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    tv_audio_level.setText(String.valueOf(level.soundLevel));
                }
            });

        }
    }

    @Override
    public void onSoundLevel(ZegoSoundLevelInfo info) {
        updateAudioLevel(info);
    }
}
