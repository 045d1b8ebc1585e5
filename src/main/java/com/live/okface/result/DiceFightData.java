/*
 * Plain holder for two int scores, one for the teacher and one for the student, with getters and
 * setters.
 */
package com.live.okface.result;

public class DiceFightData {
	private int teacherscore;
	private int  studentscore;

	public int getTeacherscore() {
		return teacherscore;
	}
	public void setTeacherscore(int teacherscore) {
		this.teacherscore = teacherscore;
	}
	public int getStudentscore() {
		return studentscore;
	}
	public void setStudentscore(int studentscore) {
		this.studentscore = studentscore;
	}
	
	
}
