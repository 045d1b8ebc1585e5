/*
 * Callbacks for token requests, token expiry warnings and lost or interrupted connections.
 */
package com.cytetor.rtc;

/**
 * 资源状态监听
 */

public interface IRtcStateListener {
    void onRequestToken();

    void onTokenPrivilegeWillExpire(String token);

    void onConnectionLost();

    void onConnectionInterrupted();
}
