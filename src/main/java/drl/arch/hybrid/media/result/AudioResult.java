/*
 * Holds the settings for a playlist of audio: url list, id list, current index, url type, play
 * type, enableInfo, loop flag and domain, along with the string constants those fields are
 * compared against. The static predicates test such strings. isEnableInfo and isEnableProgress
 * look for a substring, while isPlayTypeNone and isStart need an exact match, and all four return
 * false for null or empty input.
 */
package drl.arch.hybrid.media.result;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioResult {

    public final static String PLAY_TYPE_NONE = "none";
    public final static String PLAY_TYPE_BACKGROUND = "background";

    public final static String PLAY_ENABLE_INFO = "start";//开始播放时通知
    public final static String PLAY_ENABLE_PROGRESS = "progress";//播放过程中通知

    public final static String URL_TYPE_HTTP = "http";//url是网络类型
    public final static String URL_TYPE_FILE = "file";//url是文件类型

    private String urlType;//http,文件类型

    private String playType = PLAY_TYPE_NONE;

    /**
     * Defaults to PLAY_TYPE_NONE; "none" contains neither "start" nor "progress", so isEnableInfo
     * and isEnableProgress are both false for the default.
     */
    private String enableInfo = PLAY_TYPE_NONE;
    private boolean loop = false;

    //各个教材音频
    private List<String> list = new ArrayList<String>();

    //各个本地音频的id
    private List<String> nameList = new ArrayList<>();

    /**
     * Defaults to 0; setPlayIndex stores any int, and nothing here compares it with the size of
     * list.
     */
    private int playIndex;

    private String domain;

    //是否包含开始播放时通知
    public static final boolean isEnableInfo(String value) {
        // A substring test, so one value can enable several notices: "start,progress" makes this
        // and isEnableProgress true, while isStart is false for it.
        if (!TextUtils.isEmpty(value) && value.indexOf(PLAY_ENABLE_INFO) > -1) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static final boolean isEnableProgress(String value) {
        if (!TextUtils.isEmpty(value) && value.indexOf(PLAY_ENABLE_PROGRESS) > -1) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static final boolean isPlayTypeNone(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.equals(value, PLAY_TYPE_NONE)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static final boolean isStart(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.equals(value, PLAY_ENABLE_INFO)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public AudioResult() {
    }

    public List<String> getList() {
        return list;
    }

    /**
     * Stores the given reference, so later changes to the caller's list show through getList, and
     * null stays null.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getEnableInfo() {
        return enableInfo;
    }

    public void setEnableInfo(String enableInfo) {
        this.enableInfo = enableInfo;
    }
}
