/*
 * Declares what a playback control overlay around an ExoPlayer Player offers: attaching the player
 * and host activity, showing and hiding itself, toggling loading and screen-button visibility,
 * enabling controls and seeking, holding a prepared flag and reacting to orientation changes.
 * Auto-hide timing goes through an OnHideListener and screen toggles go through a ScreenListener.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.res.Configuration;

import com.google.android.exoplayer2.Player;

/**
 * 播放的控制器接口
 */
public interface PlayController {

	void setPlayer(Player player);

	void create(Activity context);

	void hide();

	void show();

	boolean isShow();

	void updateUI();

	void updateEnd();

	void showLoading();

	void hideLoading();

	void showButtonScreen();

	void hideButtonScreen();

	void setEnable(boolean enable);

	void setScreenListener(ScreenListener screenListener);

	void setPrepared(boolean prepared);

	boolean isPrepared();

	/**
	 * 设置播放的样式</br> true 竖屏</br> false 横屏
	 * 
	 * @param verticalScreen
	 */
	void setVerticalScreen(boolean verticalScreen);

	void onConfigurationChanged(Configuration newConfig);

	/**
	 * 设置隐藏监听
	 *
	 * @param onHideListener
	 */
	void setOnHideListener(OnHideListener onHideListener);

	boolean enableAutoHide();

	/**
	 * 设置seek可操作
	 * @param enableSeek
     */
	void setSeekBarEnable(boolean enableSeek);
}
