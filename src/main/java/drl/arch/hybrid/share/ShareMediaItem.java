/*
 * A share payload that travels between components as a Parcelable; its six fields are written and
 * read back in one fixed order.
 */
package drl.arch.hybrid.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享到微信的内容: type 0 网页，1 图片
 */
public class ShareMediaItem implements Parcelable {
	private String title;
	private String desc;
	private int type;
	private String img;
	private String thumbImage;
	private String url;

	/**
	 * Parcelable needs this to rebuild items, and arrays of them, from a Parcel.
	 */
	public static final Creator<ShareMediaItem> CREATOR = new Creator<ShareMediaItem>() {
		@Override
		public ShareMediaItem createFromParcel(Parcel in) {
			return new ShareMediaItem(in);
		}

		@Override
		public ShareMediaItem[] newArray(int size) {
			return new ShareMediaItem[size];
		}
	};

	public ShareMediaItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes (title, desc, type, img, thumbImage, url),
	 * so a change on one side must be made on the other or the fields shift.
	 */
	protected ShareMediaItem(Parcel in) {
		title = in.readString();
		desc = in.readString();
		type = in.readInt();
		img = in.readString();
		thumbImage = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 declares that the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeInt(type);
		dest.writeString(img);
		dest.writeString(thumbImage);
		dest.writeString(url);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
