package com.ralberen.remote.result;

/**
 * Notification block of the lesson calendar answer.
 */
public class NoticeMessage {
}
