// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): callback interface.
package com.zego.zegoavkit2;

import android.graphics.Bitmap;

public interface IZegoMediaPlayerWithIndexCallback {
    void onPlayStart(int playerIndex);

    void onPlayPause(int playerIndex);

    void onPlayStop(int playerIndex);

    void onPlayResume(int playerIndex);

    void onPlayError(int code, int playerIndex);

    void onVideoBegin(int playerIndex);

    void onAudioBegin(int playerIndex);

    void onPlayEnd(int playerIndex);

    void onBufferBegin(int playerIndex);

    void onBufferEnd(int playerIndex);

    void onProcessInterval(long timestamp, int playerIndex);

    void onSeekComplete(int code, long millisecond, int playerIndex);

    void onSnapshot(Bitmap image, int playerIndex);

    void onLoadComplete(int playerIndex);

    void onReadEOF(int playerIndex);
}
