package com.ralberen.okface.entity;

/**
 * An anonymous comment.
 */
public class AnonymousEntity {

}
