package com.cytetor.rtc.listener;

/**
 * rtc 视频监听器
 */
public interface IRtcVideoListener  {
    /**
     * 远程连接形态改变
     * @param uid
     * @param isFallbackOrRecover
     */
    void onRemoteToAudioOnly( int uid, boolean isFallbackOrRecover);
    /**
     * True on fallback to audio only, false on recovery back to video.
     */
    void onLocalToAudioOnly(boolean isFallbackOrRecover);
    /**
     * 清除预览视图
     */
    void onDestroyVideo();
    /**
     * 首次远程视频帧接收
     * @param srcId
     * @param w
     * @param h
     * @param width
     */
    @Deprecated
    public void onFirstRemoteVideoFrame(int srcId,int w,int h,int width);
    /**
     * 发送本地视频改变回调
     * @param state
     * @param error
     */
    public void onLocalVideoStateChanged(int state,int error);
    /**
     * 远程视频状态改变回调
     * @param uid
     * @param state
     * @param reason
     * @param elapsed
     */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);
    /**
     * 视频订阅状态改变回调
     */
    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState);

    /**
     * 首次本地视频帧发布
     * @param elapsed
     */
    void onFirstLocalVideoFramePublished(int elapsed);
}
