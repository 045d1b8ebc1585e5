/*
 * A callback with two outcomes: success, or an error code and message.
 */
package com.ralberen.task;

/**
 * Outcome of a background API task.
 */
public interface ApiCall {

    void ok();

    void error(int code, String msg);
}
