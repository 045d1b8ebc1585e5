/*
 * Holds only a teacher's avatar and audio greeting as strings, each null until set, with no
 * checks.
 */
package com.ralberen.remote.entity;

/**
 * A teacher with the audio greeting.
 */
public class TeachersEntity {

    private String avatar;
    private String audio;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
