/*
 * Plain holder for a student score and a total score as ints, with getters and setters.
 */
package com.live.okface.result;

public class DiceScoreData {
	private int studentscore;
	private int totalscore;
	public int getStudentscore() {
		return studentscore;
	}
	public void setStudentscore(int studentscore) {
		this.studentscore = studentscore;
	}
	public int getTotalscore() {
		return totalscore;
	}
	public void setTotalscore(int totalscore) {
		this.totalscore = totalscore;
	}
	
	
}
