package com.ralberen.common.media.audio;

/**
 * 播放状态
 *
 *
 */
public interface AudioControllerState {
    /**
     * Values 0 to 3 are distinct states; callers compare against these constants.
     */
    int stop = 0;// 停止
    int ready = 1;// 准备完毕
    int playing = 2;// 正在播放
    int pause = 3;// 暂停
}
