/*
 * Holds a student's avatar, nickname and four lesson or credit figures as plain strings, with
 * getters and setters and nothing else. It implements no Parcelable, unlike the Parcelable
 * entities alongside it, so passing it through an Intent or Bundle would need some other encoding.
 */
package com.ralberen.okface.entity;

public class StudentDetails {

    /**
     * All six fields start null and are only changed through the setters. The point and credit
     * counts are strings, so callers must parse them before doing arithmetic.
     */
    private String avatar;
    private String nickname;
    private String consumed_lesson_points;
    private String class_remaining;
    private String lesson_points_left;
    private String remaining_credits;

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

    public String getConsumed_lesson_points() {
        return consumed_lesson_points;
    }

    public void setConsumed_lesson_points(String consumed_lesson_points) {
        this.consumed_lesson_points = consumed_lesson_points;
    }

    public String getClass_remaining() {
        return class_remaining;
    }

    public void setClass_remaining(String class_remaining) {
        this.class_remaining = class_remaining;
    }

    public String getLesson_points_left() {
        return lesson_points_left;
    }

    public void setLesson_points_left(String lesson_points_left) {
        this.lesson_points_left = lesson_points_left;
    }

    public String getRemaining_credits() {
        return remaining_credits;
    }

    public void setRemaining_credits(String remaining_credits) {
        this.remaining_credits = remaining_credits;
    }
}
