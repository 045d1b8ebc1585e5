/*
 * Reports a new stars value, as a string, for the given uid.
 */
package com.cytetor.live.hybrid.listener;

public interface OnStarsChangeListener {

    void onStarsChange(String uid, String stars);

}
