/*
 * Callback for per-user network quality, with send and receive values forwarded by the engine
 * event handler.
 */
package com.cytetor.rtc.listener;

/**
 * rtc 服务质量监听器
 */
public interface IRtcQualityListener {

    void onNetworkQuality(int uid, int txQuality, int rxQuality);
}
