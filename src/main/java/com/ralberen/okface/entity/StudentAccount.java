/*
 * Plain holder for the student's avatar, nickname and gender, all stored as strings with no checks
 * or defaults beyond null.
 */
package com.ralberen.okface.entity;

/**
 * Account details of the student.
 */
public class StudentAccount {

    private String avatar;
    private String nickname;
    /**
     * gender is free text here; no fixed set of values is enforced.
     */
    private String gender;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
