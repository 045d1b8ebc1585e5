/*
 * Plays one audio file path or URL through an ExoPlayer instance that is released and rebuilt on
 * every start, and reports progress to a single OnPlayListener. startInner builds the player and
 * media source, PlayerEventListener turns ExoPlayer state changes into listener callbacks, and
 * mHandler runs a self-rescheduling progress loop and a delayed buffering notice. The pieces share
 * the flags onPrepared and state_buffering and the cached duration. Callers set the data source
 * before start(); duration, position and seeking give 0 or do nothing until the player first
 * reaches READY.
 */
package com.ralberen.common.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;

import org.prisavex.framework.util.StringCompat;

public final class ExoAudioPlayer implements AudioPlayerFace {
	public static final String TAG = "ExoAudioPlayer";

	private boolean onPrepared = false;
	/**
	 * The three-argument constructor overwrites this default with STREAM_VOICE_CALL, and
	 * start(int) sets it again, so the value passed to start decides the speakerphone setting and
	 * whether release() abandons audio focus.
	 */
	int audioStreamType = AudioManager.STREAM_MUSIC;
	Context mContext;
	/** 音频管理器 */
	private AudioManager audioManager;
	private String mAudioFile;
	private OnPlayListener onPlayListener;
	private SimpleExoPlayer mMediaPlayer;
	private ExoDatabaseProvider databaseProvider;
	private boolean start = false;
	private final int MSG_UPDATE_TIME = 200;// 更新时间
	private final int MSG_END_PLAYER = 300;// 播放结束
	private final int MSG_SET_START_BUFFER_ING = 400;// 延时显示播放缓冲中状态
	private boolean state_buffering = false;
	/**
	 * Milliseconds between two onPlaying progress reports while the player is playing.
	 */
	private long mIntervalTime = 250;
	/**
	 * Duration recorded on READY. getDuration returns it whenever it is positive, and it is reset
	 * to 0 by each startInner and by onPlayerError.
	 */
	private long cacheDuration;
	/**
	 * Static, so every instance shares it. Only the one-argument constructor assigns it, and
	 * buildMediaSource passes it to both data source factories.
	 */
	private static String userAgent;
	public ExoAudioPlayer(Context context) {
		this(context, null, null);
		L.i(TAG, "new ExoAudioPlayer()");

		// ExoPlayer's Util builds the agent string from the given application name plus the app
		// version, Android version and ExoPlayer library version.
		userAgent = Util.getUserAgent(CoreKit.getContext(), CoreKit.getSplashTheme());

		L.i(TAG, new String[]{"userAgent=", userAgent});
	}

	public ExoAudioPlayer(final Context context, String audioFile, OnPlayListener onPlayListener) {
		audioStreamType = AudioManager.STREAM_VOICE_CALL;

		mContext = context.getApplicationContext();
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		mAudioFile = audioFile;
		this.onPlayListener = onPlayListener;
		L.i(TAG, "new AudioPlayer(...)");
	}

	@Override
	public void setDataSource(String audioFile) {
		// Only stores the new path; the running player keeps its old source until start() rebuilds
		// it.
		if(TextUtils.equals(audioFile, mAudioFile) == false){
			mAudioFile = audioFile;
		}
		L.i(TAG, StringCompat.string("setDataSource->", audioFile));
	}

	@Override
	public final void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	@Override
	public final OnPlayListener getOnPlayListener() {
		return onPlayListener;
	}

	@Override
	public void start(int audioStreamType) {
		this.audioStreamType = audioStreamType;
		L.i(TAG, StringCompat.string("start( audioStreamType=", audioStreamType, " )"));
		startPlay();
	}

	public void setVolume(float volume) {
		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.setVolume(volume);
		}
		L.i(TAG, StringCompat.string("setVolume( ", volume, " )"));
	}

	@Override
	public void pause() {
		onPause();
		L.i(TAG, StringCompat.string("pause"));
	}

	/**
	 * Returns true in every case; nothing here asks the system for focus.
	 */
	@Override
	public boolean isAudioFocus() {
		boolean isAudioFocus = true;
		L.i(TAG, StringCompat.string("isAudioFocus=", isAudioFocus));
		return isAudioFocus;
	}

	@Override
	public void pasueStart() {
		L.i(TAG, StringCompat.string("pasueStart"));
		// Resumes the existing player without rebuilding it, so the position is kept.
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.setPlayWhenReady(true);
			mMediaPlayer.getPlaybackState();
			start = true;
		}
		if(mHandler != null){
			// Removing before sending ensures only one progress loop is scheduled, even if resume
			// is called twice.
			mHandler.removeMessages(MSG_UPDATE_TIME);
			mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		}
	}

	/**
	 * Stops playback but keeps the player object; onInterrupt fires only if a player exists.
	 */
	public final void stop() {
		L.i(TAG, "stop");
		if (this.mMediaPlayer != null) {
			start = false;
			endPlay();
			if (onPlayListener != null) {
				onPlayListener.onInterrupt();
			}
		}
		if(mHandler != null){
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
	}

	protected void onPause() {
		L.i(TAG, "onPause");
		start = false;
		try {
			if (this.mMediaPlayer != null) {
				// The listener's onPause is not called here; it arrives through
				// onPlayerStateChanged as READY with playWhenReady false.
				mMediaPlayer.setPlayWhenReady(false);
			}
		} catch (Exception e) {

		}
		if(mHandler != null){
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
	}

	protected void onPlay() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.setPlayWhenReady(true);
			start = true;
		}
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	@Override
	public final long getDuration() {
		long duration = 0;
		if (null != mMediaPlayer && onPrepared) {
			duration = this.mMediaPlayer.getDuration();
		}
		// The cache wins over the live value. For example, after READY stored 180000, later calls
		// return 180000 even before onPrepared is set again.
		if(this.cacheDuration > 0){
			duration = this.cacheDuration;
		}
		L.i(TAG, StringCompat.string("getDuration->", duration,//
								" cache:", cacheDuration));
		return duration;
	}

	@Override
	public final long getCurrentPosition() {
		long currentPosition = 0;
		if ((null != this.mMediaPlayer) && onPrepared) {
			currentPosition = this.mMediaPlayer.getCurrentPosition();
		}
		L.i(TAG, StringCompat.string("getCurrentPosition=", currentPosition));
		return currentPosition;
	}
	
	@Override
	public boolean isRunMsec() {
		return false;
	}

	@Override
	public void seekTo(long msec) {
		L.i(TAG, StringCompat.string("seekTo( ", msec, ")"));
		// Ignored before the first READY of the current player.
		if (this.mMediaPlayer != null && onPrepared) {
			this.mMediaPlayer.seekTo((int) msec);
		}
	}

	private synchronized void startPlay() {
		L.i(TAG, "startPlay");
		startInner();
	}

	private synchronized void endPlay() {
		L.i(TAG, "endPlay");
		if (this.mMediaPlayer != null) {
			// Stopping an idle player is skipped; the player stays allocated for reuse or
			// destroy().
			if (this.mMediaPlayer.getPlaybackState() != Player.STATE_IDLE) {
				this.mMediaPlayer.stop();
			}
		}
	}

	@Override
	public void destroy() {
		L.i(TAG, "destroy");
		if(mHandler != null){
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
		
		if (mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();	
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private synchronized void release() {
		L.i(TAG, "release");
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mMediaPlayer = null;
			// Focus is abandoned only for streams other than voice call. startInner sets ExoPlayer
			// to handle audio focus itself.
			if (audioStreamType != AudioManager.STREAM_VOICE_CALL) {
				audioManager.abandonAudioFocus(null);
			}
		}
		onPrepared = false;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this player.
	 */
	Handler mHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			L.i(TAG, StringCompat.string("handleMessage>", msg.what));
			switch (msg.what) {
			case 1:
				// With no break, code 1 falls through into MSG_UPDATE_TIME so progress reporting
				// begins right after the rebuild.
				startInner();
				// 启动后继续刷新播放进度
			case MSG_UPDATE_TIME:
				// The loop reschedules itself only while playing. Pausing or ending lets it stop
				// after the next tick.
				if (isPlaying()) {
					final OnPlayListener onPlayListener = getOnPlayListener();
					if ((null != mMediaPlayer) && (null != onPlayListener)) {
						onPlayListener.onPlaying(getCurrentPosition());
					}
					// 发延迟消息
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, mIntervalTime);
				}
				break;

			case 2:
				L.e(TAG, "convert() error: " + mAudioFile);
				break;

			case MSG_END_PLAYER:
				endPlay();
				break;
			case MSG_SET_START_BUFFER_ING:
				final OnPlayListener onPlayListener2 = getOnPlayListener();
				// Sent 1500 ms after buffering began, and only if buffering is still flagged, so
				// stalls shorter than that show no buffering state.
				if (null != onPlayListener2 && state_buffering) {
					onPlayListener2.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * startInner attaches a new instance to each freshly built player.
	 */
	private class PlayerEventListener implements Player.EventListener {
		
		@Override
		public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
			L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));
			switch (playbackSuppressionReason) {
				case Player.PLAYBACK_SUPPRESSION_REASON_NONE:
					break;
				// A transient focus loss pauses through pause(), so start is cleared and the
				// progress loop stops; other reasons are only logged.
				case Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS:
					pause();
					break;
				default:
					break;
			}
			

		}
		
		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

			L.i(TAG, "onTracksChanged");
		}


        @Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			L.i(TAG, StringCompat.string("PlayerEventListener->onPlayerStateChanged->=playWhenReady=",
				playWhenReady, ",playbackState=", playbackState, " ", getPlayerState(playbackState)));
			
			if(playbackState == Player.STATE_ENDED){
				onPrepared = false;
				if (null != onPlayListener) {
					// Reports the cached duration as the final position so a progress display
					// reaches the end before onCompletion.
					onPlayListener.onPlaying(cacheDuration);
				}
				if (null != onPlayListener) {
					onPlayListener.onCompletion();
				}
				cancelBuffering();
				state_buffering = false;
			} else if (playbackState == Player.STATE_READY) {
				// onPrepared fires only on the first READY after each start; READY after a seek or
				// a stall does not repeat it.
				if (!onPrepared) {
					onPrepared = true;
					if (null != onPlayListener) {
						onPlayListener.onPrepared();
					}
				}
				
				// At first READY the cache is 0, so this takes the player's own duration. Later
				// READY events return the cached value unchanged.
				cacheDuration = getDuration();
				// BUFFERING_END pairs with any BUFFERING_START sent earlier, including the
				// immediate one startInner sends before prepare.
				if(null != onPlayListener && state_buffering) {
					onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
				}
				
				// READY with playWhenReady true restarts the progress loop; false means the player
				// is paused, so the loop is cancelled and onPause is reported.
				if(playWhenReady) {
					mHandler.removeMessages(MSG_UPDATE_TIME);
					mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
				}else {
					mHandler.removeMessages(MSG_UPDATE_TIME);
					if(null != onPlayListener) {
						onPlayListener.onPause();
					}
				}
				state_buffering = false;
				cancelBuffering();
			} else if (playbackState == Player.STATE_BUFFERING) {
				// startInner has already set the flag, so the first buffering after prepare
				// schedules no delayed notice. Only a later stall from READY does.
				if (state_buffering == false) {// 发送缓冲消息
					setupStartBuffering();
					state_buffering = true;
				}
			}
			
			
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			L.i(TAG, StringCompat.string("onPlayerError->", mAudioFile));
			L.i(TAG, StringCompat.exceptionString(error));
			
			cacheDuration = 0;
			if (null != onPlayListener) {
				// Passes ExoPlaybackException's type constant as the error code, unlike
				// startInner, which passes STATE_IDLE.
				onPlayListener.onError(error.type, error.getMessage());
			}
		}

	}

	
	private DatabaseProvider getDatabaseProvider() {
		// Created lazily once per instance with the application context from CoreKit.
		if(databaseProvider == null) {
			databaseProvider = new ExoDatabaseProvider(CoreKit.getContext());	
		}
		
		return databaseProvider;
	}
	private MediaSource buildMediaSource(String url) {
		ProgressiveMediaSource.Factory mediaSourceFactory;
		// Both http and https URLs match and are fetched through the shared OkHttp client.
		// Everything else, such as file or content URIs, goes through DefaultDataSourceFactory,
		// and both become progressive, non-adaptive sources.
		if(url.startsWith("http")) {
			OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(
					RetrofitCompat.buildOKHttpClient(),
					userAgent);

			mediaSourceFactory = new ProgressiveMediaSource.Factory(okHttpDataSourceFactory);
		} else {
			DefaultDataSourceFactory  defaultDataSourceFactory = new DefaultDataSourceFactory(mContext
					, userAgent);


			mediaSourceFactory = new ProgressiveMediaSource.Factory(defaultDataSourceFactory);
		}

		return mediaSourceFactory.createMediaSource(Uri.parse(url));
	}
	
	private void startInner() {
		// Releasing first means every start plays from a new player, so a previous source,
		// listener and position never carry over.
		release();
		cacheDuration = 0;
		if(mMediaPlayer == null) {

			mMediaPlayer = new SimpleExoPlayer.Builder(mContext).build();
		}
		mMediaPlayer.addListener(new PlayerEventListener());

		// The true flag lets ExoPlayer request and react to audio focus itself.
		mMediaPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
		// Set before prepare so playback begins as soon as the source reaches READY without
		// another call.
		mMediaPlayer.setPlayWhenReady(true);
		if (audioStreamType == AudioManager.STREAM_MUSIC) {
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
		}


		try {
			if ((null != mAudioFile)) {
				MediaSource mediaSource = buildMediaSource(mAudioFile);
				if (null != onPlayListener) {
					// Flags buffering and tells the listener right away, before any state callback
					// arrives.
					state_buffering = true;
					onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
				}
				mMediaPlayer.prepare(mediaSource);
				L.i(TAG, StringCompat.string("player:url->", mAudioFile));
				L.i(TAG, StringCompat.string("player:start ok->", mAudioFile));
			} else {
				if (null != onPlayListener) {
					// A missing path is reported with Player.STATE_IDLE as the error code, and no
					// source is prepared.
					onPlayListener.onError(Player.STATE_IDLE, "no datasource");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, StringCompat.exceptionString("player:onOnError Exception", e));
			if (null != onPlayListener) {
				onPlayListener.onError(Player.STATE_IDLE, "Exception\n" + e.toString());
			}


		}
	}
	private void setupStartBuffering(){
		if(mHandler != null){
			// Replacing any pending notice keeps at most one queued, timed from the latest
			// buffering start.
			mHandler.removeMessages(MSG_SET_START_BUFFER_ING);
			mHandler.sendEmptyMessageDelayed(MSG_SET_START_BUFFER_ING, 1500);
		}
	}

	private void cancelBuffering(){
		if(mHandler != null){
			mHandler.removeMessages(MSG_SET_START_BUFFER_ING);
		}
	}


	private static boolean isBehindLiveWindow(ExoPlaybackException e) {
		if (e.type != ExoPlaybackException.TYPE_SOURCE) {
			return false;
		}
		// Walks the cause chain of the source error, so a BehindLiveWindowException wrapped at any
		// depth is found.
		Throwable cause = e.getSourceException();
		while (cause != null) {
			if (cause instanceof BehindLiveWindowException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	/**
	 * Used for logging state names; any unknown value maps to "---".
	 */
	public static final String getPlayerState(int playbackState) {

		switch (playbackState) {
			case Player.STATE_IDLE:
				return "STATE_IDLE";

			case Player.STATE_BUFFERING:
				return "STATE_BUFFERING";

			case Player.STATE_READY:
				return "STATE_READY";

			case Player.STATE_ENDED:
				return "STATE_ENDED";

		}

		return "---";
	}
}
