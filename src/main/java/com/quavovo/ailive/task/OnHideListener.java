/*
 * Lets HideTask show queued content instead of hiding its view.
 */
package com.quavovo.ailive.task;

public interface OnHideListener {

    boolean hasNextShow();

    void showViewQueue();
}
