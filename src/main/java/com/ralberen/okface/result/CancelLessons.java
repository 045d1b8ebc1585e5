/*
 * Describes one lesson offered for cancelling with four strings: date, content, teacher and note,
 * each kept exactly as set.
 */
package com.ralberen.okface.result;

/**
 * A lesson offered for cancelling.
 */
public class CancelLessons {

    private String date;
    private String content;
    private String teacher;
    /**
     * note has no default; when never set it is null, not empty text, so display code must handle
     * null.
     */
    private String note;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
