/*
 * Plain data holder for one live lesson: lesson and channel identifiers, the account used to
 * publish the audio stream, the Zego app id and sign, paint, media and download URLs, a start type
 * and screen-recording settings. It has no logic, every field has a getter and setter pair, and
 * startType is the only field given an initial value other than the Java default.
 */
package com.quavovo.ailive.entity;

public class AiLiveResult {

    private String lessonNo;//上课ID

    private String channelName;//频道名称

    /**
     * The three account fields are set separately, and nothing here checks that they are set
     * together or are non-null.
     */
    private String acount;       //<音频流发布时使用的账户ID
    private String acountName;   //<音频流发布时使用的账户别名
    private String acountTid;     //<音频流发布时使用的账户token

    /**
     * SDK credentials are kept as strings exactly as set; no parsing or validation happens in this
     * class.
     */
    private String zegoAppid;
    private String zegoAppSign;

    /**
     * Stored as a raw long; this class neither converts nor checks its unit or range.
     */
    private long lesson_start_time;

    /**
     * The paint, media and download URLs are kept as given, with no format checks, and they stay
     * null until set.
     */
    private String paintUrl;
    private String paintUrlData;
    private String mediaUrl;

    private String downloadUrl;

    /**
     * Holds "1" until setStartType replaces it; values are not interpreted in this class.
     */
    private String startType = "1";

    private String recordScreen;//是否录屏  1主播录屏  2用户录屏  0所有人不录屏
    private int recordQuality;//屏幕录制质量  0低质量，1普通质量，2.带录制屏幕水印


    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public long getLesson_start_time() {
        return lesson_start_time;
    }

    public void setLesson_start_time(long lesson_start_time) {
        this.lesson_start_time = lesson_start_time;
    }

    public String getPaintUrl() {
        return paintUrl;
    }

    public void setPaintUrl(String paintUrl) {
        this.paintUrl = paintUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getPaintUrlData() {
        return paintUrlData;
    }

    public void setPaintUrlData(String paintUrlData) {
        this.paintUrlData = paintUrlData;
    }

    public String getRecordScreen() {
        return recordScreen;
    }

    public void setRecordScreen(String recordScreen) {
        this.recordScreen = recordScreen;
    }

    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getStartType() {
        return startType;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getAcountName() {
        return acountName;
    }

    public void setAcountName(String acountName) {
        this.acountName = acountName;
    }

    public String getAcountTid() {
        return acountTid;
    }

    public void setAcountTid(String acountTid) {
        this.acountTid = acountTid;
    }

    public String getZegoAppid() {
        return zegoAppid;
    }

    public void setZegoAppid(String zegoAppid) {
        this.zegoAppid = zegoAppid;
    }

    public String getZegoAppSign() {
        return zegoAppSign;
    }

    public void setZegoAppSign(String zegoAppSign) {
        this.zegoAppSign = zegoAppSign;
    }
}
