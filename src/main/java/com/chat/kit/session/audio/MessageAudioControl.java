/*
 * One shared object that switches audio between earpiece and speaker through the system
 * AudioManager and remembers whether earpiece mode was chosen.
 */
package com.chat.kit.session.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio output of the chat messages: earpiece or speaker.
 */
public class MessageAudioControl {

    private static MessageAudioControl instance;

    private final AudioManager audioManager;

    private boolean earPhoneMode;

    private MessageAudioControl(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first call's context is used, and only its application context is kept.
     */
    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    /**
     * @param resetOrigAudioStreamType puts the speaker back on when the earpiece was in use
     */
    public void stopAudio(boolean resetOrigAudioStreamType) {
        // earPhoneMode is left as it is, so a later call may turn the speaker on again.
        if (resetOrigAudioStreamType && earPhoneMode && audioManager != null) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneMode = enable;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(!enable);
        }
    }
}
