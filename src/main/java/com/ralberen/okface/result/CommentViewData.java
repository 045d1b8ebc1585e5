/*
 * Groups four lists for one view: CommentEntity items, two separate TagEntity lists and
 * AnonymousEntity items, each with a plain getter and setter. The lists are held by reference and
 * are never combined or checked here, so callers decide how the items relate.
 */
package com.ralberen.okface.result;

import com.ralberen.okface.entity.AnonymousEntity;
import com.ralberen.okface.entity.CommentEntity;
import com.ralberen.okface.entity.TagEntity;

import java.util.List;

public class CommentViewData {

    private List<CommentEntity> comment;
    /**
     * comment_tags and anonymous_tags share the TagEntity type but are separate fields, so setting
     * one leaves the other unchanged.
     */
    private List<TagEntity> comment_tags;
    private List<TagEntity> anonymous_tags;
    private List<AnonymousEntity> anonymous;

    public List<CommentEntity> getComment() {
        return comment;
    }

    public void setComment(List<CommentEntity> comment) {
        this.comment = comment;
    }

    public List<TagEntity> getComment_tags() {
        return comment_tags;
    }

    public void setComment_tags(List<TagEntity> comment_tags) {
        this.comment_tags = comment_tags;
    }

    public List<TagEntity> getAnonymous_tags() {
        return anonymous_tags;
    }

    public void setAnonymous_tags(List<TagEntity> anonymous_tags) {
        this.anonymous_tags = anonymous_tags;
    }

    public List<AnonymousEntity> getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(List<AnonymousEntity> anonymous) {
        this.anonymous = anonymous;
    }
}
