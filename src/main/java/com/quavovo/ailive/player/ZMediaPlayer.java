/*
 * Base class for an indexed player that receives the media SDK's indexed event callbacks, and also
 * serves as a disposable and a state presenter. It holds a fixed player index, an OnPlayerListener
 * for start and end notices, and an audio-play callback that subclasses hand to the underlying
 * player. Subclasses supply the playback itself. dispose clears both listeners, so later events
 * are not forwarded to them.
 */
package com.quavovo.ailive.player;

import android.view.View;

import com.ralberen.kernel.clean.StatePresenter;
import com.ralberen.kernel.util.L;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;
import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback;

import org.prisavex.framework.disposable.Disposable;

public abstract class ZMediaPlayer implements IZegoMediaPlayerWithIndexCallback, Disposable, StatePresenter {

    public final String TAG = "ZMediaPlayer";

    /**
     * Fixed at construction; the subclass passes it when initialising the SDK player.
     */
    private int playIndex;

    protected OnPlayerListener onPlayerListener; // 监听播放结果

    protected IZegoMediaPlayerAudioPlayCallback iZegoMediaPlayerAudioPlayCallback;

    public ZMediaPlayer(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public void setIZegoMediaPlayerAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback iZegoMediaPlayerAudioPlayCallback) {
        this.iZegoMediaPlayerAudioPlayCallback = iZegoMediaPlayerAudioPlayCallback;
    }

    public abstract boolean isPlaying();
    public abstract void playUri(String playId, String uri, View surfaceView);
    public abstract void stopPlayback();

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        onPlayerListener = null;
        iZegoMediaPlayerAudioPlayCallback = null;
    }
}
