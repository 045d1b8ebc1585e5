package com.ralberen.okface.entity;

/**
 * A lesson point history row.
 */
public class LessonsHistoryEntity {

}
