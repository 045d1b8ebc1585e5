package com.ralberen.okface.entity;

/**
 * A comment.
 */
public class CommentEntity {

}
