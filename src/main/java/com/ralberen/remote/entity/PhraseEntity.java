/*
 * Holds an English and a Chinese prompt and joins them into one display label.
 */
package com.ralberen.remote.entity;

public class PhraseEntity {
	private String chinese_prompt;
	private String english_prompt;

	public String getChinese_prompt() {
		return chinese_prompt;
	}

	public void setChinese_prompt(String chinese_prompt) {
		this.chinese_prompt = chinese_prompt;
	}

	public String getEnglish_prompt() {
		return english_prompt;
	}

	public void setEnglish_prompt(String english_prompt) {
		this.english_prompt = english_prompt;
	}
	
	/**
	 * English first, then two spaces and the Chinese; "hi" and "ni hao" give "hi  ni hao". A null
	 * part is skipped, so Chinese alone keeps the two leading spaces and both null give "".
	 */
	public String toLabel(){
		StringBuffer sBuffer =  new StringBuffer();
		if(null != english_prompt){
		   sBuffer.append(english_prompt);
		}
		if(null != chinese_prompt){
		  sBuffer.append(" ");
		  sBuffer.append(" ");
		  sBuffer.append(chinese_prompt);
		}
		return sBuffer.toString();
	}
	

}
