/*
 * A lesson record with string and int fields, reached through getters and setters, that can be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, the Parcel constructor reads them back in exactly that order, and CREATOR hands that
 * constructor to the Parcelable machinery. A field added here has to be added to both the writer
 * and the reader at the same position.
 */
package com.ralberen.okface.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendClassEntity implements Parcelable {

    private String lesson_id;
    private String lesson_type;
    private String talktime;
    private String teacher_nickname;
    private String teacher_avatar;
    private String teacher_qq;
    private String teacher_id;
    private String display_id;
    private String lesson_content;
    /**
     * 课时排课信息，包括主修/自修-语法/写作-GLWS分组
     */
    private String info;
    /**
     * 师生都签到("1") 师/生爽约("2") 都不签到(自动爽约)("3")
     */
    private String is_checked_in;
    /**
     * 段位
     */
    private int grade_id;

    /**
     * 0：不可写课时总结 1：可写课时总结
     */
    private int editable;

    private String teacher_comment_status;

    private String student_comment_status;

    private String first_class;
    private String last_class;
    private String group_title;
    private String ctr;
    private String lesselid;
    private String teacher_imid;
    private String recording;
    private String lesson_snotename;
    private String teacher_gender;

    /**
     * Leaves every String null and both ints 0 until setters fill them.
     */
    public AttendClassEntity() {
    }

    /**
     * A Parcel stores values without names, so these reads must match writeToParcel one for one in
     * order and type. If one field were moved or left out on only one side, every later value
     * would land in the wrong field, and reading an int where a string was written would shift the
     * rest.
     */
    protected AttendClassEntity(Parcel in) {
        // readString returns null where writeString wrote null, so unset fields survive the round
        // trip as null.
        lesson_id = in.readString();
        lesson_type = in.readString();
        talktime = in.readString();
        teacher_nickname = in.readString();
        teacher_avatar = in.readString();
        teacher_qq = in.readString();
        teacher_id = in.readString();
        display_id = in.readString();
        lesson_content = in.readString();
        info = in.readString();
        is_checked_in = in.readString();
        // grade_id and editable are the only ints; they are read 12th and 13th, after the eleven
        // strings, just as writeToParcel writes them.
        grade_id = in.readInt();
        editable = in.readInt();
        teacher_comment_status = in.readString();
        student_comment_status = in.readString();
        first_class = in.readString();
        last_class = in.readString();
        group_title = in.readString();
        ctr = in.readString();
        lesselid = in.readString();
        teacher_imid = in.readString();
        recording = in.readString();
        lesson_snotename = in.readString();
        teacher_gender = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lesson_id);
        dest.writeString(lesson_type);
        dest.writeString(talktime);
        dest.writeString(teacher_nickname);
        dest.writeString(teacher_avatar);
        dest.writeString(teacher_qq);
        dest.writeString(teacher_id);
        dest.writeString(display_id);
        dest.writeString(lesson_content);
        dest.writeString(info);
        dest.writeString(is_checked_in);
        // The two ints are written between is_checked_in and teacher_comment_status; the
        // constructor reads them at that same point.
        dest.writeInt(grade_id);
        dest.writeInt(editable);
        dest.writeString(teacher_comment_status);
        dest.writeString(student_comment_status);
        dest.writeString(first_class);
        dest.writeString(last_class);
        dest.writeString(group_title);
        dest.writeString(ctr);
        dest.writeString(lesselid);
        dest.writeString(teacher_imid);
        dest.writeString(recording);
        dest.writeString(lesson_snotename);
        dest.writeString(teacher_gender);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds the unparceling factory through this public static field named CREATOR, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<AttendClassEntity> CREATOR = new Creator<AttendClassEntity>() {
        @Override
        public AttendClassEntity createFromParcel(Parcel in) {
            return new AttendClassEntity(in);
        }

        @Override
        public AttendClassEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size; the framework fills it when it
            // unparcels arrays.
            return new AttendClassEntity[size];
        }
    };

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getTeacher_nickname() {
        return teacher_nickname;
    }

    public void setTeacher_nickname(String teacher_nickname) {
        this.teacher_nickname = teacher_nickname;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getTeacher_qq() {
        return teacher_qq;
    }

    public void setTeacher_qq(String teacher_qq) {
        this.teacher_qq = teacher_qq;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getLesson_content() {
        return lesson_content;
    }

    public void setLesson_content(String lesson_content) {
        this.lesson_content = lesson_content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * 师生都签到("1") 师/生爽约("2") 都不签到(自动爽约)("3")
     */
    public String getIs_checked_in() {
        return is_checked_in;
    }

    /**
     * 师生都签到("1") 师/生爽约("2") 都不签到(自动爽约)("3")
     */
    public void setIs_checked_in(String is_checked_in) {
        this.is_checked_in = is_checked_in;
    }

    public String getTeacher_comment_status() {
        return teacher_comment_status;
    }

    public void setTeacher_comment_status(String teacher_comment_status) {
        this.teacher_comment_status = teacher_comment_status;
    }

    public String getStudent_comment_status() {
        return student_comment_status;
    }

    public void setStudent_comment_status(String student_comment_status) {
        this.student_comment_status = student_comment_status;
    }

    public String getFirst_class() {
        return first_class;
    }

    public void setFirst_class(String first_class) {
        this.first_class = first_class;
    }

    public String getLast_class() {
        return last_class;
    }

    public void setLast_class(String last_class) {
        this.last_class = last_class;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getCtr() {
        return ctr;
    }

    public void setCtr(String ctr) {
        this.ctr = ctr;
    }

    public String getLesselid() {
        return lesselid;
    }

    public void setLesselid(String lesselid) {
        this.lesselid = lesselid;
    }

    /**
     * Returns 0 when the value was never set.
     */
    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public String getTeacher_imid() {
        return teacher_imid;
    }

    public void setTeacher_imid(String teacher_imid) {
        this.teacher_imid = teacher_imid;
    }

    public String getLesson_snotename() {
        return lesson_snotename;
    }

    public void setLesson_snotename(String lesson_snotename) {
        this.lesson_snotename = lesson_snotename;
    }

    public String getTeacher_gender() {
        return teacher_gender;
    }

    public void setTeacher_gender(String teacher_gender) {
        this.teacher_gender = teacher_gender;
    }

    /**
     * Returns 0 when the value was never set, which the field comment reads as not writable.
     */
    public int getEditable() {
        return editable;
    }

    /**
     * Stores any int; nothing here limits it to the 0 or 1 the field comment describes.
     */
    public void setEditable(int editable) {
        this.editable = editable;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    /**
     * Like the other string fields, this is null unless a setter or the parcel constructor filled
     * it.
     */
    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }
}
