/*
 * Outcome of an ApiTask: onSuccess, or onFailure with a code and message.
 */
package com.ralberen.kernel.task;

public interface ResultCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
