/*
 * Plays audio and video for commands 35 to 38 using three media players created on demand. Player
 * 0 is used for audio, and players 1 and 2 take turns for the video panels. URLs are first mapped
 * to their cached location by the downloader. The module from the first command is kept so that
 * onPlayerEnd can post a type "36" message. dispose releases every player and the video panel, and
 * the next command builds fresh players.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.core.util.JSONCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.R;
import com.quavovo.ailive.dialog.AiVideoPanel;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.player.OnPlayerListener;
import com.quavovo.ailive.player.ZMediaPlayer;
import com.quavovo.ailive.player.ZMediaPlayerImpl;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;

import java.nio.ByteBuffer;

/**
 * 媒体处理
 */
public class MediaRoute extends Route implements OnPlayerListener,IZegoMediaPlayerAudioPlayCallback {

    private String TAG = "MediaPlugin";

    private ZMediaPlayer mZMediaPlayer;
    private ZMediaPlayer mZMediaPlayerSecond;
    private ZMediaPlayer mZMediaPlayerThird;
    /**
     * Selects the video player for the next video: 2 means player 1, 3 means player 2.
     */
    private int mPlayVideoIndex = 2;
    private AiVideoPanel mVideoWindow;

    /**
     * Stored only while unset, so it keeps the first module seen until dispose clears it.
     */
    private AiModule aiModule;

    public MediaRoute() {
        addCommands(new String[]{"35", "36", "37","38"});// 播放音频，停止音频，播放视频，关闭视频
    }

    /**
     * Creates only the players that are missing. It runs on every command, so the players come
     * back after dispose.
     */
    private void buildPlayer() {
        L.i(TAG, "buildPlayer");
        if(mZMediaPlayer == null){
            mZMediaPlayer = new ZMediaPlayerImpl(0);
        }
        if(mZMediaPlayerSecond == null){
            mZMediaPlayerSecond = new ZMediaPlayerImpl(1);
        }
        if(mZMediaPlayerThird == null){
            mZMediaPlayerThird = new ZMediaPlayerImpl(2);
        }
    }

    @Override
    public void onReceiveBlock(final AiModule aiModule, final RouteManager route, final String name, JSONObject message, final String command) {
        L.i(TAG, "onReceiveBlock");
        if (this.aiModule == null) {
            this.aiModule = aiModule;
        }
        //播放器初始化
        buildPlayer();
        if (TextUtils.equals(command,"35")) {
            JSONObject data = JSONCompat.readObject("data",message);
            if(data != null){
                String url = JSONCompat.readString("url",data);
                // Only the audio player reports back to this route. Its end event posts the type
                // "36" message from onPlayerEnd.
                mZMediaPlayer.setOnPlayerListener(this);

                String cacheUrl = aiModule.downloader.convertCache(url);
                L.i(TAG, new String[]{"play audio cacheUrl=",cacheUrl});
                // The cache-resolved URL is passed as both arguments.
                mZMediaPlayer.playUri(cacheUrl, cacheUrl, null);
            }
        } else if(TextUtils.equals(command,"36")){
            if(mZMediaPlayer!= null){
                mZMediaPlayer.stopPlayback();
            }
        } else if (TextUtils.equals(command,"37")) {
            // Any visible video panel is closed before a new one opens, so at most one panel is
            // shown from here.
            if (mVideoWindow != null) {
                if(mVideoWindow.isShowing()){
                    mVideoWindow.dismiss();
                }
            }

            JSONObject data = JSONCompat.readObject("data",message);
            if(data != null){
                String url = JSONCompat.readString("url",data);
                String cacheUrl = aiModule.downloader.convertCache(url);
                L.i(TAG, new String[]{"play video cacheUrl=",cacheUrl});

                AiVideoPanel info = new AiVideoPanel(aiModule.activity, R.id.video_panel_framelayout);
                info.setUrl(cacheUrl);
                // 两个播放器轮流使用
                if(mPlayVideoIndex == 2) {
                    info.setPlayer(mZMediaPlayerSecond);
                    mPlayVideoIndex = 3;
                } else {
                    info.setPlayer(mZMediaPlayerThird);
                    mPlayVideoIndex = 2;
                }
                info.setModule(aiModule);
                info.onCreate();
                info.show();
                mVideoWindow = info;
            }
        } else if(TextUtils.equals(command,"38")){
            // The reference is cleared only when the panel was still showing. A panel that is
            // already closed stays referenced until the next command 37 or dispose.
            if (mVideoWindow != null) {
                if(mVideoWindow.isShowing()){
                    mVideoWindow.dismiss();
                    mVideoWindow = null;
                }
            }
        }
    }

    @Override
    public void dispose() {
        L.i(TAG, "buildPlayer");
        if(mZMediaPlayer != null){
            mZMediaPlayer.dispose();
            mZMediaPlayer = null;
        }
        if(mZMediaPlayerSecond != null){
            mZMediaPlayerSecond.dispose();
            mZMediaPlayerSecond = null;
        }
        if(mZMediaPlayerThird != null){
            mZMediaPlayerThird.dispose();
            mZMediaPlayerThird = null;
        }
        if (mVideoWindow != null) {
            if(mVideoWindow.isShowing()){
                mVideoWindow.dismiss();
            }
            mVideoWindow = null;
        }
        // Clearing the module makes any later onPlayerEnd post nothing.
        aiModule = null;
    }

    @Override
    public void onPlayerStart(int id) {
        L.i(TAG, "onPlayerStart->",id);
    }

    @Override
    public void onPlayerEnd(int id) {
        L.i(TAG, "onPlayerEnd->",id);
        // Posts only while a module with a route is stored. The message carries only the type and
        // has no data.
        if(aiModule != null && aiModule.route != null){
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("type", "36");
            aiModule.route.postCallReceiveCommand(json);
        }
    }

    @Override
    public void onPlayAudioData(ByteBuffer data, int dataLength, int sampleRate, int channelCount, int bitDepth) {

    }
}
