/*
 * One row of a teacher list: identity, display fields, an audio reference and a favourite flag,
 * each read and written through plain accessors without checks.
 */
package com.ralberen.okface.entity;

/**
 * A teacher of the older teacher list.
 */
public class TeachersEntity {

    /**
     * uid and display_id are separate fields; nothing here ties one to the other.
     */
    private String uid;
    private String avatar;
    private String nickname;
    private String comment;
    private String display_id;
    private String audio;
    /**
     * favorite starts false and changes only through setFavorite; its getter is isFavorite,
     * following the boolean naming form.
     */
    private boolean favorite;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
