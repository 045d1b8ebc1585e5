/*
 * Plain bean whose accessors carry an invitation's room, lesson, teacher, board and recording
 * fields. The two static checks classify a result that may be null by its callType.
 */
package org.prisavex.framework.rtm;

import android.text.TextUtils;

/**
 * The call data (JSON extra) of a lesson invitation; callType "WEBRTC" is a web-board call and
 * "WEBRTC_VIDEO" one with the teacher's video.
 */
public class CallLiveResult {

    private String callType;
    private String roomId;
    private String lessonNo;
    private String classFile;
    private String paintUrl;
    private String teacherAccount;
    private String teacherName;
    private String teacherId;
    private String teacherImgUrl;
    private String teacherType;
    private String webBoardType;
    private String urlData;
    /**
     * The accessor names keep the underscore, so a property-based mapper sees the key
     * lesson_start_time, not lessonStartTime.
     */
    private long lesson_start_time;
    private String recordScreen;
    private int recordQuality;

    public static boolean isWebRtc(CallLiveResult result) {
        // Prefix match, so "WEBRTC" and "WEBRTC_VIDEO" both count. A null result or a null
        // callType gives false.
        return result != null && result.callType != null && result.callType.startsWith("WEBRTC");
    }

    public static boolean isWebRtcVideo(CallLiveResult result) {
        // Exact, case-sensitive match that is safe with a null callType. For example, callType
        // "WEBRTC" gives false here but true in isWebRtc.
        return result != null && TextUtils.equals(result.callType, "WEBRTC_VIDEO");
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getClassFile() {
        return classFile;
    }

    public void setClassFile(String classFile) {
        this.classFile = classFile;
    }

    public String getPaintUrl() {
        return paintUrl;
    }

    public void setPaintUrl(String paintUrl) {
        this.paintUrl = paintUrl;
    }

    public String getTeacherAccount() {
        return teacherAccount;
    }

    public void setTeacherAccount(String teacherAccount) {
        this.teacherAccount = teacherAccount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherImgUrl() {
        return teacherImgUrl;
    }

    public void setTeacherImgUrl(String teacherImgUrl) {
        this.teacherImgUrl = teacherImgUrl;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public String getWebBoardType() {
        return webBoardType;
    }

    public void setWebBoardType(String webBoardType) {
        this.webBoardType = webBoardType;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

    public long getLesson_start_time() {
        return lesson_start_time;
    }

    public void setLesson_start_time(long lesson_start_time) {
        this.lesson_start_time = lesson_start_time;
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
}
