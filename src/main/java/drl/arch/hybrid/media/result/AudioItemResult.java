/*
 * Plain mutable holder for one audio entry: its id, url, loop flag, seek time, enableInfo string
 * and delayEnd, with a getter and setter for each and no checks.
 */
package drl.arch.hybrid.media.result;

public class AudioItemResult {

    private String audioId;
    private String url;
    private boolean loop = false;
    private long seekTime;
    private String enableInfo;
    /**
     * Defaults to AudioResult.PLAY_TYPE_NONE, so AudioResult.isPlayTypeNone is true for it until a
     * setter changes it; loop starts false and seekTime 0.
     */
    private String delayEnd = AudioResult.PLAY_TYPE_NONE;

    public AudioItemResult() {
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public String getEnableInfo() {
        return enableInfo;
    }

    public void setEnableInfo(String enableInfo) {
        this.enableInfo = enableInfo;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getDelayEnd() {
        return delayEnd;
    }

    public void setDelayEnd(String delayEnd) {
        this.delayEnd = delayEnd;
    }
}
