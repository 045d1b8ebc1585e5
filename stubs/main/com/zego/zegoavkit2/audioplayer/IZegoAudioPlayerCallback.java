// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): callback interface.
package com.zego.zegoavkit2.audioplayer;

public interface IZegoAudioPlayerCallback {
    void onPlayEffect(int soundID, int errorCode);

    void onPlayEnd(int soundID);

    void onPreloadEffect(int soundID, int errorCode);

    void onPreloadComplete(int soundID);
}
