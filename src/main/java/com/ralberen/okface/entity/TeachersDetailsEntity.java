/*
 * Holds one teacher's profile and makes it Parcelable so it can be passed between Android
 * components. Unlike the all-string entities, it mixes field types: an int gender, a boolean
 * favorite flag and a list of filter tags alongside its strings. writeToParcel and the protected
 * constructor therefore each use matching typed calls in one fixed order.
 */
package com.ralberen.okface.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TeachersDetailsEntity implements Parcelable{

    private String uid;
    private String display_id;
    private String nickname;
    /**
     * Stored as an int, with no set of allowed values enforced here. After the no-arg constructor
     * it is 0.
     */
    private int gender;
    private String audio;
    private String avatar;
    private String comment;
    /**
     * Defaults to false. It is parceled as a single byte because Parcel is written field by field
     * with typed calls.
     */
    private boolean favorite;
    private String bio_cn;
    private String bio_en;
    private String comment_counter;
    private String ctr_favorite;
    /**
     * Null until set or unparceled. Parceling a null list gives null back, not an empty list.
     */
    private List<String> filter_tags;

    public TeachersDetailsEntity() {
    }

    /**
     * The reads mirror the write sequence type for type, so a string, an int, a byte and a list
     * must each come from the same position they were written to. A misaligned read would consume
     * the wrong kind of data.
     */
    protected TeachersDetailsEntity(Parcel in) {
        uid = in.readString();
        display_id = in.readString();
        nickname = in.readString();
        gender = in.readInt();
        audio = in.readString();
        avatar = in.readString();
        comment = in.readString();
        // Any non-zero byte counts as true. writeToParcel only writes 1 or 0, so true stays true
        // and false stays false.
        favorite = in.readByte() != 0;
        bio_cn = in.readString();
        bio_en = in.readString();
        comment_counter = in.readString();
        ctr_favorite = in.readString();
        // Builds a new ArrayList from the parceled strings. The rebuilt object therefore does not
        // share its list with the object that was written.
        filter_tags = in.createStringArrayList();
    }

    public static final Creator<TeachersDetailsEntity> CREATOR = new Creator<TeachersDetailsEntity>() {
        @Override
        public TeachersDetailsEntity createFromParcel(Parcel in) {
            return new TeachersDetailsEntity(in);
        }

        @Override
        public TeachersDetailsEntity[] newArray(int size) {
            return new TeachersDetailsEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(display_id);
        dest.writeString(nickname);
        dest.writeInt(gender);
        dest.writeString(audio);
        dest.writeString(avatar);
        dest.writeString(comment);
        // Encodes true as 1 and false as 0, which matches the non-zero test in the constructor.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(bio_cn);
        dest.writeString(bio_en);
        dest.writeString(comment_counter);
        dest.writeString(ctr_favorite);
        // writeStringList writes the count followed by each string. A null list is written as a
        // negative count, which createStringArrayList turns back into null.
        dest.writeStringList(filter_tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getBio_cn() {
        return bio_cn;
    }

    public void setBio_cn(String bio_cn) {
        this.bio_cn = bio_cn;
    }

    public String getBio_en() {
        return bio_en;
    }

    public void setBio_en(String bio_en) {
        this.bio_en = bio_en;
    }

    public String getComment_counter() {
        return comment_counter;
    }

    public void setComment_counter(String comment_counter) {
        this.comment_counter = comment_counter;
    }

    public String getCtr_favorite() {
        return ctr_favorite;
    }

    public void setCtr_favorite(String ctr_favorite) {
        this.ctr_favorite = ctr_favorite;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * object. The setter likewise keeps the caller's reference.
     */
    public List<String> getFilter_tags() {
        return filter_tags;
    }

    public void setFilter_tags(List<String> filter_tags) {
        this.filter_tags = filter_tags;
    }

    /**
     * These gender and display_id accessors are placed after the others, but the parcel layout is
     * fixed only by writeToParcel and the constructor.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }
}
