/*
 * Holds one comment on a teacher: the commenter's avatar and nickname, the time, the text, a score
 * and a list of tag strings, with plain accessors.
 */
package com.ralberen.okface.entity;

import java.util.List;

/**
 * A comment on a teacher.
 */
public class TeacherCommentEntity {

    private String avatar;
    private String nickname;
    private String commenttime;
    private String comment;
    /**
     * score is text, so sorting or averaging needs parsing first.
     */
    private String score;
    /**
     * getTags returns the stored list itself, not a copy, so changes through it show in this
     * object; it is null until setTags runs.
     */
    private List<String> tags;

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

    public String getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
