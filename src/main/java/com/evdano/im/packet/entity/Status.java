/*
 * Snapshot of audio and network state. The no-argument constructor leaves every number 0 and the
 * network string null. The Context constructor reads the current and maximum volumes of the
 * voice-call and music streams from AudioManager. Speaker, mode and network values are never read
 * from the system here and come only from their setters.
 */
package com.evdano.im.packet.entity;

import android.content.Context;
import android.media.AudioManager;

public class Status {

    // 免提
    private int speakerOpen;
    // 模式
    private int audioOpen;
    // 通话最大音量
    private int voiceCallMax;
    // 通话音量
    private int voiceCallValue;
    // 媒体最大音量
    private int musicMax;
    // 媒体音量
    private int musicValue;

    private String network;

    /**
     * Used when values are filled by setters or by a deserializer; nothing is queried from the
     * system.
     */
    public Status() {

    }

    /**
     * Reads the volumes once; later changes to the device volume are not reflected unless a new
     * Status is built.
     */
    public Status(Context ctx) {
        // Needs a Context that can return the audio service; the result is cast straight to
        // AudioManager.
        AudioManager _mAm = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        setVoiceCallMax(_mAm.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        setVoiceCallValue(_mAm
                .getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        setMusicMax(_mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setMusicValue(_mAm.getStreamVolume(AudioManager.STREAM_MUSIC));

    }

    public int getVoiceCallMax() {
        return voiceCallMax;
    }

    public void setVoiceCallMax(int voiceCallMax) {
        this.voiceCallMax = voiceCallMax;
    }

    public int getVoiceCallValue() {
        return voiceCallValue;
    }

    public void setVoiceCallValue(int voiceCallValue) {
        this.voiceCallValue = voiceCallValue;
    }

    public int getMusicMax() {
        return musicMax;
    }

    public void setMusicMax(int musicMax) {
        this.musicMax = musicMax;
    }

    public int getMusicValue() {
        return musicValue;
    }

    public void setMusicValue(int musicValue) {
        this.musicValue = musicValue;
    }

    public int getSpeakerOpen() {
        return speakerOpen;
    }

    public void setSpeakerOpen(int speakerOpen) {
        this.speakerOpen = speakerOpen;
    }

    public int getAudioOpen() {
        return audioOpen;
    }

    public void setAudioOpen(int audioOpen) {
        this.audioOpen = audioOpen;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
