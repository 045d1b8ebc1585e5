/*
 * Declares the video and audio operations a hybrid page can request: playing, pausing, seeking and
 * showing or hiding the video info bar, plus audio start, resume, pause and stop, each taking the
 * page's URL, type or position arguments. It stores a JSCallback and a loop flag for subclasses
 * and gives empty lifecycle hooks, except onDestroy, which every subclass must implement.
 */
package drl.arch.hybrid.media;

import drl.arch.hybrid.cordova.JSCallback;

import java.util.List;

public abstract class HybridMediaController {

    /**
     * Null until setJsCallback is called; subclasses read it through getJsCallback.
     */
    private JSCallback jsCallback;

    /**
     * Defaults to false and is only stored here; any looping is left to subclasses.
     */
    private boolean loop = false;

    public JSCallback getJsCallback() {
        return jsCallback;
    }

    public void setJsCallback(JSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * 视频
     *
     * @param urls
     * @param thumbnails
     * @param currentPlayUrlIndex
     * @param title
     */
    public abstract void start(List<String> urls, List<String> thumbnails, int currentPlayUrlIndex, boolean fullScreen,
                               String title, String tag);

    public abstract void pause(List<String> urls, List<String> thumbnails, int currentPlayUrlIndex, String covers);

    // 显示信息栏
    public abstract void showUI(List<String> urls, List<String> thumbnails, int currentPlayUrlIndex, boolean fullScreen,
                                String title, String tag);

    // 隐藏信息栏
    public abstract void hideUI();

    public abstract void seekTo(int pos, int currentPlayUrlIndex, int duration);

    public abstract void showUI();

    // 音频
    public abstract void startAudio(String type, String sourceUrl, boolean isCircle, long seek, String title, String
            coverImage);

    public abstract void playResumeStartAudio(String type, String action);

    public abstract void pauseAudio(String type, String coverImage);

    public abstract void stopAudio(String type, String sourceUrl);

    /**
     * Empty bodies so subclasses override only the lifecycle hooks they need.
     */
    public void onCreate() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public abstract void onDestroy();


}
