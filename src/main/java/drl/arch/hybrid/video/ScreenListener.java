/*
 * Single-method callback that SuperVideoView calls after it has requested landscape or portrait
 * orientation.
 */
package drl.arch.hybrid.video;

public interface ScreenListener {

	void onScreen();

}
