package com.ralberen.common.media.audio;

/**
 * 音频播放接口
 * 
 */
public interface AudioPlayerFace {

	/**
	 * Full volume, restored when focus comes back after ducking.
	 */
	float MEDIA_VOLUME_DEFAULT = 1.0f;
	/**
	 * Reduced volume used while another app briefly holds focus.
	 */
	float MEDIA_VOLUME_DUCK = 0.2f;

	/**
	 * setDataSource
	 * 
	 * @param path
	 */
	void setDataSource(String path);

	/**
	 * setOnPlayListener
	 * 
	 */
	void setOnPlayListener(OnPlayListener listener);

	/**
	 * getOnPlayListener
	 *
	 * @return
	 */
	OnPlayListener getOnPlayListener();

	/**
	 * start
	 * 
	 * @param streamType
	 */
	void start(int streamType);

	void pause();

	/**
	 * Name kept as declared; implementers must match this spelling.
	 */
	void pasueStart();

	void destroy();
	/**
	 * isPlaying
	 * 
	 * @return
	 */
	boolean isPlaying();

	/**
	 * getDuration
	 * 
	 * @return
	 */
	long getDuration();

	/**
	 * getCurrentPosition
	 * 
	 * @return
	 */
	long getCurrentPosition();

	/**
	 * seekTo
	 * 
	 * @param msec
	 */
	void seekTo(long msec);

	/**
	 * isAudioFocus
	 * 
	 * @return
	 */
	boolean isAudioFocus();

	boolean isRunMsec();
}
