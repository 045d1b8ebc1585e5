package com.ralberen.common.media.audio;

/**
 * 可播放对象的接口。
 */
public interface Playable {

	/**
	 * 返回当前资源文件时长，单位毫秒
	 * 
	 * @return 毫秒数
	 */
	long getDuration();

	/**
	 * 返回当前资源文件的源地址
	 * 
	 * @return 文件路径
	 */
	String getPath();

	/**
	 * 获取当前播放实例的ID
	 * 
	 * @return ID
	 */
	String getAudioId();
	
	/**
	 * 判断是否相同的资源
	 *
     * @return true：相同，false：不相同
	 */
	boolean isAudioEqual(Playable playable);

}
