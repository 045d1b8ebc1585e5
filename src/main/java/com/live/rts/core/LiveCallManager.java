package com.live.rts.core;

/**
 * 音视频管理
 *
 */
public class LiveCallManager{

}
