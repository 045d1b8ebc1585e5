package com.ralberen.common.media.audio;

/**
 * 播放监听器
 */
public interface OnPlayListener {

	/**
	 * 准备就绪
	 */
	void onPrepared();

	/**
	 * 播放完毕
	 */
	void onCompletion();

	/**
	 * 中断
	 */
	void onInterrupt();

	/**
	 * 播放出错
	 *
	 * @param what
	 *            错误类型
	 */
	void onError(int what, String msg);

	/**
	 * 播放状态信息
	 *
	 * @param what
	 *            类型
	 */
	void onInfo(int what);

	/**
	 * 播放进度
	 *
	 * @param currentTimeMsec
	 *            当前播放位置，单位毫秒
	 */
	void onPlaying(long currentTimeMsec);
	
	/**
	 * Called when the player becomes ready while playWhenReady is false, that is, ready but not
	 * playing.
	 */
	void onPause();
}
