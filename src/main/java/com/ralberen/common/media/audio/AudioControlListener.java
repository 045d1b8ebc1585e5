/*
 * Callbacks through which an audio controller hands over its Playable and reports preparation,
 * progress, pause, end, errors and info codes.
 */
package com.ralberen.common.media.audio;

public interface AudioControlListener {
    /* control player */
    void onAudioControllerReady(Playable playable);

    /* ui */
    void onPrepared();

    void updatePlayingProgress(Playable playable,long playtime,long duration);

    void onPause();

    void onEndPlay(Playable path);

    void onErrorPlay(Playable path,String msg);

    void onInfoPlay(int what);
}
