/*
 * Holds one audition record (status code, lesson id, time and type, teacher nickname and QQ) and
 * makes it Parcelable. The Parcel constructor reads lesson_id, lesson_time, lesson_type,
 * teacher_nickaname and teacher_qq as strings and then status as an int, the same order
 * writeToParcel writes them, which differs from the order the fields are declared.
 */
package com.ralberen.remote.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AuditionEntity implements Parcelable {
	private int status;
	private String lesson_id;
	private String lesson_time;
	private String lesson_type;
	private String teacher_qq;
	
    
	private String teacher_nickaname;
	
	public String getTeacher_nickaname() {
		return teacher_nickaname;
	}

	public void setTeacher_nickaname(String teacher_nickaname) {
		this.teacher_nickaname = teacher_nickaname;
	}

	/**
	 * Leaves every string null and status at 0.
	 */
	public AuditionEntity() {}

    /**
     * This order, not declaration order, defines the parcel layout; keep it equal to
     * writeToParcel.
     */
    protected AuditionEntity(Parcel in) {
    	lesson_id = in.readString();
    	lesson_time = in.readString();
    	lesson_type = in.readString();
    	teacher_nickaname = in.readString();
    	teacher_qq = in.readString();
    	status = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an entity and newArray to size typed arrays.
     */
    public static final Creator<AuditionEntity> CREATOR = new Creator<AuditionEntity>() {
        @Override
        public AuditionEntity createFromParcel(Parcel in) {
            return new AuditionEntity(in);
        }

        @Override
        public AuditionEntity[] newArray(int size) {
            return new AuditionEntity[size];
        }
    };

   
	public String getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}

	public String getLesson_time() {
		return lesson_time;
	}

	public void setLesson_time(String lesson_time) {
		this.lesson_time = lesson_time;
	}

	public String getLesson_type() {
		return lesson_type;
	}

	public void setLesson_type(String lesson_type) {
		this.lesson_type = lesson_type;
	}

	
	public String getTeacher_qq() {
		return teacher_qq;
	}

	public void setTeacher_qq(String teacher_qq) {
		this.teacher_qq = teacher_qq;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(lesson_id);
    	dest.writeString(lesson_time);
    	dest.writeString(lesson_type);
    	dest.writeString(teacher_nickaname);
    	dest.writeString(teacher_qq);
    	// status goes last as the only int, matching the final readInt.
    	dest.writeInt(status);
    }
}
