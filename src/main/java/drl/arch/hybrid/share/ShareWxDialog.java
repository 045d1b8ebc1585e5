/*
 * Full-screen bottom sheet offering two WeChat share targets, a single contact and moments, driven
 * by a ShareData and an IWXAPI supplied beforehand. setShareData decides which targets are
 * visible, onCreate applies that, and a tap above the panel closes the sheet. A target click
 * checks that WeChat is installed, then hands the share to Lite.task. actonShareImpl picks the
 * WxUtil call from the item type and posts the outcome, a toast or the ShowLoadListener, back
 * through mView.
 */
package drl.arch.hybrid.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import drl.arch.hybrid.R;

import org.prisavex.framework.Lite;

/**
 * 微信  朋友圈  浮层展示
 */
public class ShareWxDialog extends Dialog implements View.OnClickListener {

	View mView;
	View view_wx;
	View view_friends;

	private IWXAPI iwxapi;

	int showContact = View.VISIBLE;
	int showCirte = View.VISIBLE;

	public ShareWxDialog(Context context) {
		this(context, R.style.dialog_bottom_full);
	}

	public ShareWxDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Blocks a second click while a share is in flight: set on the first click, cleared when the
	 * posted task finishes or when WeChat is missing.
	 */
	boolean clickED = Boolean.FALSE;

	public void setShowLoadListener(ShowLoadListener showLoadListener) {
		this.showLoadListener = showLoadListener;
	}

	public void setShareData(ShareData shareData) {
		this.data = shareData;
		// Visibility is computed here but applied only in onCreate, so call this before the first
		// show. Null data hides both targets, and a ShareData with share_person but no
		// share_moments shows only the contact target.
		if (null != shareData && null != shareData.getShare_person()) {
			//有微信
			showContact = View.VISIBLE;
		} else {
			showContact = View.GONE;
		}
		if (null != shareData && null != shareData.getShare_moments()) {
			//有朋友圈
			showCirte = View.VISIBLE;
		} else {
			showCirte = View.GONE;
		}
	}

	ShareData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(getContext(), R.layout.pop_windows_share_menu, null);
		setContentView(mView);
		view_wx = mView.findViewById(R.id.view_wx);
		view_friends = mView.findViewById(R.id.view_friends);
		view_wx.setVisibility(showContact);
		view_friends.setVisibility(showCirte);
		mView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Top of pop_layout in mView's coordinates; a touch released above it dismisses
				// the sheet. Returning true consumes every touch on the root.
				int height = mView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		view_wx.setOnClickListener(this);
		view_friends.setOnClickListener(this);
		//设置全屏属性
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}


	@Override
	public void onClick(View v) {
		if (clickED) {
			return;
		} else {
			clickED = Boolean.TRUE;
		}
		int id = v.getId();
		//分享到微信好友
		if (id == R.id.view_wx) {
			// iwxapi must be set through setIwxapi before any click.
			if (!iwxapi.isWXAppInstalled()) {
				Toast.makeText(getContext(), R.string.no_has_weixin, Toast.LENGTH_SHORT).show();
				clickED = Boolean.FALSE;
				return;
			}
			Lite.task.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Type 0 targets a single contact and 1 targets moments; an exception is
						// swallowed, and the finally block reopens clicks either way.
						actonShareImpl(0, data.getShare_person());
					} catch (Exception e) {

					} finally {
						clickED = Boolean.FALSE;
					}
				}
			});
		//分享到朋友圈
		} else if (id == R.id.view_friends) {
			if (!iwxapi.isWXAppInstalled()) {
				Toast.makeText(getContext(), R.string.no_has_weixin, Toast.LENGTH_SHORT).show();
				clickED = Boolean.FALSE;
				return;
			}
			Lite.task.post(new Runnable() {
				@Override
				public void run() {
					try {
						actonShareImpl(1, data.getShare_moments());
					} catch (Exception e) {

					} finally {
						clickED = Boolean.FALSE;
					}
				}
			});
		}
	}

	void actonShareImpl(int type, ShareMediaItem shareMediaItem) {
		// Item type 0 shares a web page and 1 shares a bitmap; any other type does nothing.
		int shareType = shareMediaItem.getType();
		if (shareType == 0) {
			boolean shareResult = WxUtil.shareWebUrl(
					type, shareMediaItem, iwxapi);
			if (!shareResult) {
				if (null != mView) {
					// UI work is posted through mView so it runs on the main thread, whatever
					// thread Lite.task used.
					mView.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "图片过大", Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				if (null != mView && null != showLoadListener) {
					mView.post(new Runnable() {
						@Override
						public void run() {
							showLoadListener.showLoadDialog();
						}
					});
				}
			}
		} else if (1 == shareType) {
			boolean shareResult = WxUtil.shareBitmap(
					type, shareMediaItem, iwxapi);
			if (!shareResult) {
				if (null != mView) {
					mView.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "图片过大", Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				if (null != mView && null != showLoadListener) {
					mView.post(new Runnable() {
						@Override
						public void run() {
							showLoadListener.showLoadDialog();
						}
					});
				}
			}
		}
	}

	public void setIwxapi(IWXAPI iwxapi) {
		this.iwxapi = iwxapi;
	}

	private ShowLoadListener showLoadListener;//用于显示加载窗口

}
