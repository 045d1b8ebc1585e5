/*
 * Parcelable bundle describing what a share entry point shows: an image, a url, a status, a menu
 * flag, and one ShareMediaItem each for a single contact and for moments. The static show and
 * showMenu checks accept null and return false for it. ShareWxDialog reads the two items to decide
 * which targets to offer.
 */
package drl.arch.hybrid.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信分享的数据
 */

public class ShareData implements Parcelable {
	public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
		@Override
		public ShareData createFromParcel(Parcel in) {
			return new ShareData(in);
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};

	public static boolean show(ShareData shareData) {
		boolean ret = Boolean.FALSE;
		if (null == shareData) {
			return ret;
		} else if (shareData.status == ShareData.STATUS_SHOW_IMAGE || shareData.status == ShareData.STATUS_OPEN_LINE) {
			return Boolean.TRUE;
		}
		return ret;
	}

	public static boolean showMenu(ShareData shareData) {
		boolean ret = Boolean.FALSE;
		if (null == shareData) {
			return ret;
		} else if (shareData.show_menu == 1) {
			return Boolean.TRUE;
		}
		return ret;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing either order without the
	 * other shifts every later field.
	 */
	protected ShareData(Parcel in) {
		headimg = in.readString();
		url = in.readString();
		status = in.readInt();
		// ShareMediaItem's class loader lets the nested Parcelables be rebuilt.
		share_person = in.readParcelable(ShareMediaItem.class.getClassLoader());
		share_moments = in.readParcelable(ShareMediaItem.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(headimg);
		dest.writeString(url);
		dest.writeInt(status);
		dest.writeParcelable(share_person, flags);
		dest.writeParcelable(share_moments, flags);
	}

	private String headimg;// 打开分享后图片
	private String url;// 针对图片时,打开的url地址

	private int status;// 0不展示图标,1展示图标,点击分享图片2点击分享图标
	private ShareMediaItem share_person;
	private ShareMediaItem share_moments;

	public static final int STATUS_NO_AD = 0x00;
	public static final int STATUS_SHOW_IMAGE = 0x01;
	public static final int STATUS_OPEN_LINE = 0x02;

	private int show_menu = 0;

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ShareMediaItem getShare_person() {
		return share_person;
	}

	public void setShare_person(ShareMediaItem share_person) {
		this.share_person = share_person;
	}

	public ShareMediaItem getShare_moments() {
		return share_moments;
	}

	public void setShare_moments(ShareMediaItem share_moments) {
		this.share_moments = share_moments;
	}

	public ShareData() {
	}

	public int getShow_menu() {
		return show_menu;
	}

	public void setShow_menu(int show_menu) {
		this.show_menu = show_menu;
	}
}
