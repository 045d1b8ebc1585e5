/*
 * Callback interface that receives a packet's command number and its raw string.
 */
package com.ralberen.rts.core;

public interface RTSReceiverObserver {

    void onRTSReceiver(int cmd, String s);
}
