/*
 * Callback that receives the state code passed to each LiveStateManager setState broadcast.
 */
package com.cytetor.live.state;

public interface OnLiveStateListener {

    void onLiveStateChange(int state);

}
