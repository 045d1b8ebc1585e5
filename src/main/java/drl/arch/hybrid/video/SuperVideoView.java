/*
 * A RelativeLayout that wraps an Android VideoView with a play/pause button, a seek bar, current
 * and total time labels, a screen-toggle button and a loading overlay. A Handler polls the player
 * every 100 ms while playing to move the seek bar and labels, and it stops and rewinds when the
 * position reaches the duration. The hosting activity passes in an externally tracked prepared
 * flag and its listeners. The inner VideoView's own prepared listener refreshes the UI first and
 * then forwards to the host's listener. Orientation changes resize the VideoView and its
 * container, and the screen button requests the opposite orientation from the registered activity.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralberen.common.util.sys.ScreenUtil;

import drl.arch.hybrid.R;

/**
 * 自定义播放器
 */
public class SuperVideoView extends RelativeLayout {
	private Context mContext;

	private VideoView videoView;
	private ImageView btnController;
	private RelativeLayout rlContainer;
	private SeekBar seekbarProgress;
	private TextView tvCurrentProgress;
	private TextView tvTotalProgress;
	private ImageView btnScreen;
	private View videoLayout;
	private String mVideoPath;
	/**
	 * 0 until playback has started once (from updateUI or the play button), 1 after that. Ending
	 * the seek bar drag restarts polling only when it is 1.
	 */
	private int state = 0;
	private static final int UPDATE_PROGRESS = 1; // 更新进度条

	/**
	 * Each UPDATE_PROGRESS message reads position and duration and then reschedules itself 100 ms
	 * later. For example, position 5000 and duration 60000 give seek bar max 60000, progress 5000
	 * and labels "00:05" and "01:00". Once position >= duration it pauses, seeks to 0, resets the
	 * bar and label, shows the play icon and stops polling.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				// 获取当前进度
				int currentPostion = videoView.getCurrentPosition();
				// 获取总进度条
				int totalProgress = videoView.getDuration();
				if (currentPostion >= totalProgress) {
					videoView.pause();
					videoView.seekTo(0);
					seekbarProgress.setProgress(0);
					btnController.setImageResource(R.drawable.btn_play_style);
					updateTextViewFormat(tvCurrentProgress, 0);
					mHandler.removeMessages(UPDATE_PROGRESS);
				} else {
					seekbarProgress.setMax(totalProgress);
					seekbarProgress.setProgress(currentPostion);
					updateTextViewFormat(tvCurrentProgress, currentPostion);
					updateTextViewFormat(tvTotalProgress, totalProgress);
					mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 100);
				}

				break;
			}
		};
	};
	private boolean isVerticalScreen = true;
	private Activity mActivity;
	private ScreenListener screenListener;

	/**
	 * Only this constructor and the two-argument one inflate the layout and attach listeners; the
	 * other fields depend on them.
	 */
	public SuperVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		init();
		initView();// 初始化View
		initData();
		initListener();
	}

	public SuperVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperVideoView(Context context) {
		super(context, null);
	}

	private void init() {
	}

	private void initData() {
		
	}

	/**
	 * The activity is used only to request orientation from the screen button.
	 */
	public void register(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * The path must be non-null. A value starting with "http" (which includes "https") is parsed
	 * as a URI, and anything else goes to setVideoPath as a local path.
	 */
	public void setVideoPath(String path) {
		this.mVideoPath = path;
		if (path.startsWith("http") || path.startsWith("https")) {
			videoView.setVideoURI(Uri.parse(path));
		} else {
			videoView.setVideoPath(mVideoPath);
		}
	}

	/**
	 * Does nothing until setVideoPath has stored a non-empty path.
	 */
	public void startVideo() {
		if (!TextUtils.isEmpty(mVideoPath)) {
			videoView.start();
		}
	}

	private void initView() {
		// Inflated with attachToRoot=true, so videoLayout is this view and all the child lookups
		// below search inside it.
		videoLayout = LayoutInflater.from(mContext).inflate(R.layout.lib_video_layout, this, true);
		videoView = (VideoView) videoLayout.findViewById(R.id.videoView);
		seekbarProgress = (SeekBar) videoLayout.findViewById(R.id.seekbar_progress);
		btnController = (ImageView) videoLayout.findViewById(R.id.btn_controller);
		btnScreen = (ImageView) videoLayout.findViewById(R.id.btn_screen);
		tvCurrentProgress = (TextView) videoLayout.findViewById(R.id.tv_currentProgress);
		tvTotalProgress = (TextView) videoLayout.findViewById(R.id.tv_totalProgress);
		rlContainer = (RelativeLayout) videoLayout.findViewById(R.id.rl_container);
		layout_progress = videoLayout.findViewById(R.id.layout_progress);
	}

	private View layout_progress;

	public void showLoading() {
		if (layout_progress != null)
			layout_progress.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (layout_progress != null)
			layout_progress.setVisibility(View.GONE);
	}

	/**
	 * Hides and disables the play/pause button together when enable is false.
	 */
	public void setEnable(boolean enable) {
		if (btnController != null) {
			if(enable){
				btnController.setVisibility(View.VISIBLE);
			}else{
				btnController.setVisibility(View.GONE);
			}

			btnController.setEnabled(enable);
		}
	}

	public void setSeekBarEnable(boolean enable) {
		if (seekbarProgress != null) {
			seekbarProgress.setEnabled(enable);
		}
	}

	public void showButtonScreen() {
		if (btnScreen != null)
			btnScreen.setVisibility(View.VISIBLE);
	}

	public void hideButtonScreen() {
		if (btnScreen != null)
			btnScreen.setVisibility(View.GONE);
	}

	/**
	 * The orientation request needs register() to have been called. The listener is told
	 * afterwards, whether or not an activity is registered.
	 */
	public void setScreenLandscape() {
		if (mActivity != null) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (screenListener != null) {
			screenListener.onScreen();
		}
	}

	public void setScreenPortait() {
		if (mActivity != null) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (screenListener != null) {
			screenListener.onScreen();
		}
	}

	// 更新UI，prepared 表示是否准备完成
	public void updateUI() {
		// The external prepared flag counts as playing, so a prepared but not yet started video
		// still shows the pause icon and starts polling.
		if (videoView.isPlaying() || prepared) {
			btnController.setImageResource(R.drawable.btn_pause_style);
			mHandler.sendEmptyMessage(UPDATE_PROGRESS);

			if (state == 0) {
				state = 1;
			}
		} else {
			btnController.setImageResource(R.drawable.btn_play_style);
			mHandler.removeMessages(UPDATE_PROGRESS);
		}
	}

	private void initListener() {
		btnScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换为横屏
				if (isVerticalScreen) {
					// isVerticalScreen is updated only in onConfigurationChanged, so the button
					// flips according to the last reported orientation.
					setScreenLandscape();
				} else {// 切换为竖屏
					setScreenPortait();
				}
			}
		});

		btnController.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored with a toast until the host marks the video as prepared.
				if (prepared) {
					if (videoView.isPlaying()) { // 播放中，设置暂停
						btnController.setImageResource(R.drawable.btn_play_style);
						videoView.pause();
						mHandler.removeMessages(UPDATE_PROGRESS);
						// Pausing also hides the loading overlay, so it is not left showing over a
						// paused frame.
						hideLoading();
					} else {// 非播放状态
						btnController.setImageResource(R.drawable.btn_pause_style);
						videoView.start();
						mHandler.sendEmptyMessage(UPDATE_PROGRESS);

						if (state == 0) {
							state = 1;
						}
					}
				} else {
					Toast.makeText(getContext(), R.string.lib_video_load_tips_no_click, Toast.LENGTH_LONG).show();
				}
			}
		});

		// Kept internal so that updateUI always runs before the host's listener, which
		// setOnPreparedListener only stores.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				updateUI();
				if(onPreparedListener != null){
					onPreparedListener.onPrepared(mp);
				}
			}
		});

		seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (state != 0) {
					mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				}

				videoView.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Polling stops during a drag so that the handler does not move the thumb under
				// the user's finger.
				mHandler.removeMessages(UPDATE_PROGRESS);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for both user drags and handler updates, so the current-time label follows
				// the thumb while dragging.
				updateTextViewFormat(tvCurrentProgress, progress);
			}
		});
	}

	/**
	 * 当屏幕发生旋转时触发
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait uses full width (-1, MATCH_PARENT) and a fixed height of 290 dp; landscape
		// makes both dimensions MATCH_PARENT.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			isVerticalScreen = true;
			int w_surface = -1;
			int h_surface = ScreenUtil.dip2px(290f);
			setVideoViewScale(w_surface, h_surface);

		} else { // 横屏
			isVerticalScreen = false;
			int w_surface = -1;
			int h_surface = -1;
			setVideoViewScale(w_surface, h_surface);
		}
	}

	/**
	 * Applies the same size to the VideoView and to rlContainer, whose layout params must be
	 * RelativeLayout.LayoutParams for the cast.
	 */
	public void setVideoViewScale(int width, int height) {
		android.view.ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		videoView.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rlContainer.getLayoutParams();
		layoutParams2.width = width;
		layoutParams2.height = height;
		rlContainer.setLayoutParams(layoutParams2);
	}

	/**
	 * Milliseconds are shown as mm:ss, or as hh:mm:ss once there is at least one hour. For
	 * example, 3725000 ms gives 3725 s, which is h=1, m=2, s=5, shown as "01:02:05". 65000 ms is
	 * shown as "01:05".
	 */
	private void updateTextViewFormat(TextView pTextView, int msec) {
		int time = msec / 1000;
		int h = time / 3600;
		int m = time % 3600 / 60;
		int s = time % 60;
		String timeString = h != 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
		pTextView.setText(timeString);
	}

	public final void stopPlayback() {
		if (videoView != null)
			videoView.stopPlayback();
	}
	
	public void onDestroy() {
	}

	private int videoPos;

	public void onPause() {
		// The position is saved before stopPlayback releases the player, which would otherwise
		// lose it.
		videoPos = videoView.getCurrentPosition();
		videoView.stopPlayback();
		mHandler.removeMessages(UPDATE_PROGRESS);
	}

	public void onResume() {
		// Asks for the saved position and then has resume() reopen the stream that was released in
		// onPause.
		videoView.seekTo(videoPos);
		videoView.resume();
	}

	public void setProgressBg(Drawable progressBg) {
		seekbarProgress.setProgressDrawable(progressBg);
	}

	public void setScreenListener(ScreenListener screenListener) {
		this.screenListener = screenListener;
	}

	private MediaPlayer.OnCompletionListener onCompletionListener;

	/**
	 * Completion, info and error listeners go straight to the inner VideoView; only the prepared
	 * listener is wrapped.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
		if (videoView != null) {
			videoView.setOnCompletionListener(this.onCompletionListener);
		}
	}

	private MediaPlayer.OnPreparedListener onPreparedListener;

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	private MediaPlayer.OnInfoListener onInfoListener;

	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
		if (videoView != null) {
			videoView.setOnInfoListener(this.onInfoListener);
		}
	}

	private MediaPlayer.OnErrorListener onErrorListener;

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
		if (videoView != null) {
			videoView.setOnErrorListener(this.onErrorListener);
		}
	}

	/**
	 * Set only by the host through setPrepared; it gates play/pause taps and affects updateUI.
	 */
	private boolean prepared;

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

}
