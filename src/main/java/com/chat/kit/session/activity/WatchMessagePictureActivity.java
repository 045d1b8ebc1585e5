/*
 * Shows a chat image full screen and can save the visible picture to local storage. start() turns
 * the message into a Uri extra. onCreate reads that Uri, puts it in a one-item list and builds the
 * pager adapter over that list. Tapping the save view takes the Uri at the pager's current page,
 * builds a file name from its MD5 and hands it to one of two background save routines, which
 * report on the UI thread and clear the click guard. A receiver for the action from
 * CoreAction.getActionEndLession() is registered in onCreate and unregistered in onDestroy.
 */
package com.chat.kit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.base.receiver.ExitActivityReceiver;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.view.ViewPagerFixed;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.compat.BroadcastCompat;
import com.ralberen.kernel.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;
import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 * 查看大图界面
 */
public class WatchMessagePictureActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Pages shown in the pager. The adapter is built over this same list, and onClick indexes it
	 * with the pager's current item.
	 */
	private List<Uri> imageMsgList = new ArrayList<Uri>();

	private ViewPagerFixed imageViewPager;

	private static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";

	/**
	 * Uri read from the launch intent. If the extra is absent it is null and is still added to the
	 * list.
	 */
	private Uri message;

	private PagerAdapter adapter;

	private View saveView;

	/**
	 * Only a non-null message starts the screen; a null one is just logged. The adapter's static
	 * helper converts the message, so the activity itself only handles Uris.
	 */
	public static void start(Context context, IMMessage message) {
		if (message != null) {
			Intent intent = new Intent();
			intent.putExtra(INTENT_EXTRA_IMAGE, PreviewPagerAdapter.toImageUri(message));
			intent.setClass(context, WatchMessagePictureActivity.class);
			context.startActivity(intent);
		} else {
			L.i("WatchMessage", "NO IMAGE DATA");
		}
	}

	private ExitActivityReceiver mExitActivityReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatkit_watch_picture_activity);

		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before queryImageMessages, which adds this value to the page list.
		message = getIntent().getParcelableExtra(INTENT_EXTRA_IMAGE);
		saveView = findViewById(R.id.tv_save_pic);

		buildToolbar();
		getToolbarHelper().setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// findViews must come before queryImageMessages, because setViewPagerAdapter calls
		// setAdapter on imageViewPager.
		findViews();
		queryImageMessages();
		if (saveView != null) {
			saveView.setOnClickListener(this);
		}
		// 注册广播接收器
		mExitActivityReceiver = new ExitActivityReceiver(this);
		BroadcastCompat.registerReceiver(mExitActivityReceiver, new IntentFilter(CoreAction.getActionEndLession()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * Guards against overlapping saves. It is set on the first click and cleared in the UI-thread
	 * callback at the end of either save routine.
	 */
	boolean doClick = false;

	@Override
	public void onClick(View v) {
		if (doClick) {
			return;
		}
		doClick = true;
		if (v.getId() == R.id.tv_save_pic) {
			if (imageMsgList == null || imageMsgList.size() <= 0) {
				return;
			}
			final Uri current = imageMsgList.get(imageViewPager.getCurrentItem());
			if (current == null) {
				return;
			}
			showToast("图片保存中...",Toast.LENGTH_LONG);

			final String messageUrl = current.toString();

			final String extName = FileUtil.getExtensionName(messageUrl);
			// An empty extension, or one longer than six characters, counts as missing. For
			// example, an extension "jpg" gives the name MD5(url) + ".jpg" and a byte copy, while
			// a missing one gives MD5(url) + ".png" and a PNG re-encode.
			if (TextUtils.isEmpty(extName) || (!TextUtils.isEmpty(extName) && extName.length() > 6)) {
				// Because the name comes from the MD5 of the URL string, saving the same image
				// again targets the same path.
				final String saveName = StringCompat.string(MD5.getStringMD5(messageUrl), ".png");
				final String savePath = StorageUtil.getWritePath(saveName);
				L.i("IMAGE", "url-->" + messageUrl);
				L.i("IMAGE", "saveName-->" + saveName);
				L.i("IMAGE", "extName-->" + extName);
				L.i("IMAGE", "savePath-->" + savePath);
				saveImageNoHaveExtNameImpl(current, savePath);
			} else {
				final String saveName = StringCompat.string(MD5.getStringMD5(messageUrl), ".", extName);
				final String savePath = StorageUtil.getWritePath(saveName);
				L.i("IMAGE", "url-->" + messageUrl);
				L.i("IMAGE", "saveName-->" + saveName);
				L.i("IMAGE", "extName-->" + extName);
				L.i("IMAGE", "savePath-->" + savePath);
				saveImageHaveExtNameImpl2(current, savePath);
			}
		}
	}

	/**
	 * Glide decodes the Uri into a Bitmap on a background task, and the Bitmap is written as PNG.
	 * target.get() blocks, so this work must stay off the UI thread.
	 */
	private void saveImageNoHaveExtNameImpl(final Uri imageUri, final String localSavePath) {
		Lite.task.post(new Runnable() {
			@Override
			public void run() {
				FutureTarget<Bitmap> target = Glide.with(WatchMessagePictureActivity.this).asBitmap().load(imageUri)
						.submit();
				boolean rs = false;
				try {
					Bitmap result = target.get();
					if (result != null) {
						File file = new File(localSavePath);
						// Any existing file at the path is deleted first, so repeated saves
						// replace it.
						if (file.exists()) {
							file.delete();
						}
						FileOutputStream out = new FileOutputStream(file);
						result.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();

						rs = true;
					}
					// Releases Glide's request. This line is not reached if get or the write
					// throws.
					Glide.with(WatchMessagePictureActivity.this).clear(target);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Copied into a final local so the UI runnable can read it. The finally block
					// reports the outcome on success and on every caught failure.
					final boolean result = rs;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								WatchMessagePictureActivity.this.showToast(StringCompat.string("保存成功,",
										localSavePath),Toast.LENGTH_LONG);
							} else {
								WatchMessagePictureActivity.this.showToast("保存失败",Toast.LENGTH_LONG);
							}
							doClick = false;
						}
					});
				}
			}
		});
	}

	/**
	 * Keeps the original bytes instead of re-encoding them. If the Uri's path names an existing
	 * local file, that file is copied directly. Otherwise Glide fetches the source as a file,
	 * which is then copied.
	 */
	private void saveImageHaveExtNameImpl2(final Uri imageUri, final String localSavePath) {
		Lite.task.post(new Runnable() {
			@Override
			public void run() {
				boolean rs = false;
				String localPath = imageUri.getPath();
				try {
					File file = new File(localPath);
					if (file.exists()) {
						FileUtils.copyFile(file, new File(localSavePath));
					} else {
						file = Glide.with(WatchMessagePictureActivity.this).asFile().load(imageUri).submit().get();
						FileUtils.copyFile(file, new File(localSavePath));
					}
					// Reached only when a copy finishes without throwing. Each of the three caught
					// exceptions leaves rs false.
					rs = true;
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					final boolean result = rs;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								WatchMessagePictureActivity.this.showToast(StringCompat.string("保存成功,",
										localSavePath),Toast.LENGTH_LONG);
							} else {
								WatchMessagePictureActivity.this.showToast("保存失败",Toast.LENGTH_LONG);
							}
							doClick = false;
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter before super.onDestroy so the pager drops its pages.
		imageViewPager.setAdapter(null);
		super.onDestroy();
		if (mExitActivityReceiver != null) {
			BroadcastCompat.unregisterReceiver(mExitActivityReceiver);
			mExitActivityReceiver = null;
		}

	}

	private void queryImageMessages() {
		// With only this single entry, the reverse keeps the order unchanged. The adapter is then
		// built over the list.
		imageMsgList.add(message);

		Collections.reverse(imageMsgList);

		setViewPagerAdapter();
	}

	private void findViews() {
		imageViewPager = (ViewPagerFixed) findViewById(R.id.view_pager_image);
	}

	/**
	 * Passes this activity to the adapter along with the shared page list.
	 */
	private void setViewPagerAdapter() {
		adapter = new PreviewPagerAdapter(WatchMessagePictureActivity.this, imageMsgList, this);
		imageViewPager.setAdapter(adapter);
	}

	/**
	 * Drawable resource for the loading state, paired with getImageResOnFailed for the failure
	 * state.
	 */
	private int getImageResOnLoading(){

		return R.drawable.chatkit_image_default;
	}

	private int getImageResOnFailed(){

		return R.drawable.chatkit_image_download_failed;
	}
}
