/*
 * Plays a URI into a given view through a ZegoMediaPlayer that is built on first use, and tracks a
 * playing flag from the SDK's event callbacks. playUri builds the player if needed, stops any
 * current playback and starts the new URI. onPlayStart sets the flag and notifies the listener,
 * while onPlayEnd and onPlayError clear it and report the end. The constructor registers with
 * ViewState, pause and resume go to the SDK player, and destroy unregisters. dispose stops the
 * player, detaches its callbacks and uninitialises it, so the next playUri builds a fresh one.
 */
package com.quavovo.ailive.player;

import android.graphics.Bitmap;
import android.view.View;

import com.ralberen.kernel.util.L;
import com.quavovo.ailive.state.ViewState;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;

/**
 * 摘要: zego 播放器
 */
public class ZMediaPlayerImpl extends ZMediaPlayer {


    private ZegoMediaPlayer player = null;

    /**
     * Set true only by onPlayStart, not by playUri, so it stays false until the SDK confirms the
     * start; stopPlayback and the stop, end and error events clear it.
     */
    private boolean playing = false;

    private String playUri;

    private void buildPlayer() {
        if (player == null) {
            player = new ZegoMediaPlayer();
            player.init(0, this.getPlayIndex());
            player.setPlayerType(0);
            player.setViewMode(2);
            player.setVolume(100);
            player.setPlayVolume(100);
            player.setProcessInterval(1000);
            player.setEventWithIndexCallback(this);
            // Uses the callback held at build time; a later setter call forwards its new value
            // itself.
            player.setAudioPlayCallback(this.iZegoMediaPlayerAudioPlayCallback);
        }
    }

    //--------------------------override--------------------------//

    @Override
    public void setIZegoMediaPlayerAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback iZegoMediaPlayerAudioPlayCallback) {
        super.setIZegoMediaPlayerAudioPlayCallback(iZegoMediaPlayerAudioPlayCallback);
        // Before the first playUri there is no player yet; buildPlayer applies the stored callback
        // then.
        if (this.player != null) {
            this.player.setAudioPlayCallback(this.iZegoMediaPlayerAudioPlayCallback);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public void playUri(String playId, String uri, View surfaceView) {
        L.i(TAG, new String[]{"playUri->playId=", playId, " uri=", uri});
        buildPlayer();
        this.playUri = uri;
        // Relies on the flag, so a start that onPlayStart has not yet confirmed is not stopped
        // here.
        if (playing) {
            player.stop();
        }
        player.setView(surfaceView);
        player.start(this.playUri, false);
    }


    @Override
    public void stopPlayback() {
        L.i(TAG, "stopPlayback");
        if (this.player != null) {
            this.player.stop();
        }
        this.playing = false;
    }


    @Override
    public void onPlayStart(int playIndex) {
        playing = true;
        if (null != onPlayerListener) {
            onPlayerListener.onPlayerStart(playIndex);
        }
    }

    @Override
    public void onPlayPause(int index) {

    }

    @Override
    public void onPlayStop(int playIndex) {
        // Unlike onPlayEnd and onPlayError, a stop clears the flag without calling onPlayerEnd.
        this.playing = false;
    }

    @Override
    public void onPlayResume(int index) {

    }

    @Override
    public void onPlayError(int code, int playIndex) {
        L.i(TAG, "onPlayError->code=", code, " playerIndex=", playIndex);
        playing = false;
        if (null != onPlayerListener) {
            onPlayerListener.onPlayerEnd(playIndex);
        }
    }

    @Override
    public void onVideoBegin(int playIndex) {
        L.i(TAG, "onVideoBegin->playerIndex=", playIndex);
    }

    @Override
    public void onAudioBegin(int index) {

    }

    @Override
    public void onPlayEnd(int playIndex) {
        playing = false;
        if (null != onPlayerListener) {
            onPlayerListener.onPlayerEnd(playIndex);
        }
    }

    @Override
    public void onBufferBegin(int playIndex) {
        L.i(TAG, "onBufferBegin->code=", playIndex);
    }

    @Override
    public void onBufferEnd(int playIndex) {
        L.i(TAG, "onBufferEnd->code=", playIndex);
    }

    @Override
    public void onProcessInterval(long l, int i) {
    }

    @Override
    public void onSeekComplete(int i, long l, int i1) {

    }

    @Override
    public void onSnapshot(Bitmap bitmap, int i) {

    }

    @Override
    public void onLoadComplete(int i) {
        L.i(TAG, "onLoadComplete->index=", i);
    }

    @Override
    public void onReadEOF(int i) {
        L.i(TAG, "onReadEOF->index=", i);
    }


    public ZMediaPlayerImpl(int playIndex) {
        super(playIndex);
        // Registers this instance with ViewState; only destroy removes it, dispose does not.
        ViewState.getInstance().addStatePresenter(this);
    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {
        // Does nothing before the first playUri or after dispose, and leaves the playing flag
        // unchanged.
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void resume() {
        if (this.player != null) {
            this.player.resume();
        }
    }


    //dispose

    @Override
    public void dispose() {
        if (this.player != null) {
            // Stops only if the flag says playing, then detaches both callbacks before uninit.
            if (this.playing) {
                this.player.stop();
            }
            player.setEventWithIndexCallback(null);
            player.setAudioPlayCallback(null);
            player.uninit();
            // Nulling the field lets a later playUri build a new player.
            player = null;
        }
        // The base class then drops the listener and the audio callback.
        super.dispose();
    }

}
