/*
 * Plain holder for lesson data as strings: lesson number, class file, teacher name, type and image
 * URL, and channel name. Every field starts null and changes only through its setter. Nothing
 * checks or converts the values.
 */
package com.live.okface.result;

public class RtsResult {
	private String lessonNo;
	private String classFile;
	private String teacherName;
	private String teacherType;
	private String teacherImgUrl;
	private String channelName;
	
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
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherType() {
		return teacherType;
	}
	public void setTeacherType(String teacherType) {
		this.teacherType = teacherType;
	}
	public String getTeacherImgUrl() {
		return teacherImgUrl;
	}
	public void setTeacherImgUrl(String teacherImgUrl) {
		this.teacherImgUrl = teacherImgUrl;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	
	
	
	
}
