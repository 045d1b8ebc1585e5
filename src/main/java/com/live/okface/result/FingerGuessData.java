/*
 * Plain holder for the teacher's and the student's guess as ints, with getters and setters. Both
 * start at zero.
 */
package com.live.okface.result;

public class FingerGuessData {
	private int teacherguess;
	private int studentguess;
	public int getTeacherguess() {
		return teacherguess;
	}
	public void setTeacherguess(int teacherguess) {
		this.teacherguess = teacherguess;
	}
	public int getStudentguess() {
		return studentguess;
	}
	public void setStudentguess(int studentguess) {
		this.studentguess = studentguess;
	}
	
	
	
}
