/*
 * Callback with a single no-argument method, onCallFinish.
 */
package com.ralberen.kernel.permission;

public interface OnFinishListener {
    void onCallFinish();
}
