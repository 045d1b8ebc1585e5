/*
 * Lesson state contract: get or set the lesson id, end the lesson and update loading states.
 */
package com.cytetor.live.module;

public interface State {
	
	String getLessonId();
	
	void setLessonId(String lessonId);
	
	void onEndLesson(int code);
	
	void updateUiState(boolean isLoadingView);
	
	void updateRtcState(boolean isLoading);
	
}
