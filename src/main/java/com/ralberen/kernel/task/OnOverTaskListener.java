/*
 * Receives the code an OverTime was built with when it fires.
 */
package com.ralberen.kernel.task;

public interface OnOverTaskListener {
    void onOverTime(int code);
}
