/*
 * Extends the web stage with native video: the local camera preview and one remote stream go into
 * two frame layouts, driven by RTC engine callbacks registered in the constructor. The callbacks
 * record local and remote states and first-frame flags, attach a remote renderer on the UI thread,
 * and debounce one delayed check, mActionShowVideo, which reveals both videos when everything is
 * ready. Audio-fallback flags come from the engine or from web routes and decide whether head
 * images cover the videos. Visibility changes are reported to the page as JSON events through
 * LiveRtcApi.
 */
package com.cytetor.live.stage;

import android.Manifest;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.R;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.module.Data;
import com.cytetor.live.util.LayoutCompat;
import com.cytetor.rtc.IRtcEngine;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.ralberen.CoreKit;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.util.L;

import io.agora.rtc.RtcEngine;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.MediaUid;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

/**
 * 功能描述：H5直播
 */
public class LiveStage extends WebStage implements IRtcVideoListener {

	String TAG = "LiveStage";
	/**
	 * 本地视频播放
	 */
	private FrameLayout frame_video_layout;
	/**
	 * 远端视频播放
	 */
	private FrameLayout frame_remote_video_layout;
	/*
	 *竖屏视频类容包含的布局
	 */
	private RelativeLayout include_rts_phone_video_layout;
	/*
	 *主要的承载视频的父布局
	 */
	private ViewGroup rtc_phone_video_main_layout;
	/*
	 *老师 流容器
	 */
	private RelativeLayout phone_rtc_video_teacher;
	/*
	 *学生 流容器
	 */
	private RelativeLayout phone_rtc_video_student;
	/*
	 *[app]《本地视频转语音模式》标识位
	 */
	private boolean videoToAudioLocal = false;
	/*
	 *[app]《远端视频转语音模式》标识位
	 */
	private boolean videoToAudioRemote = false;
	/**
	 * Copied from Data in the constructor: "app" makes the native side toast and swap head images
	 * on audio fallback, "web" forwards fallback changes to the page instead, and any other value
	 * also disables the head routes in onRouteToApp.
	 */
	private String rtc_video_dynamic;

	/**
	 * True only on phone layouts, because the teacher and student containers are looked up only in
	 * the non-pad branch of createView; on a pad this stays false and onUpdatePhoneVideo skips its
	 * layout work.
	 */
	private boolean isInitVideoPhoneLayout() {
		return rtc_phone_video_main_layout != null && include_rts_phone_video_layout != null && phone_rtc_video_teacher != null && phone_rtc_video_student != null;
	}

	public LiveStage(Data data, com.cytetor.live.module.Module module, View root) {
		super(data, module, root);
		rtc_video_dynamic = data.rtc_video_dynamic;
		// Registration happens only when the module already has an engine; without one none of the
		// video callbacks below are wired up here.
		if (module.rtcEngine != null) {
			module.rtcEngine.setRtcVideoListener(this);
		}
	}

	@Override
	public void createView() {
		super.createView();
		include_rts_phone_video_layout = (RelativeLayout) findViewById(R.id.include_rts_phone_video_layout);
		rtc_phone_video_main_layout = (ViewGroup) findViewById(R.id.right_phone_rtc_video_layout);
		frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
		frame_remote_video_layout = (FrameLayout) findViewById(R.id.frame_remote_video_layout);
		// On a pad the container is always shown; on a phone it is hidden for sessions without
		// video, and both fallback flags are reset when video is on.
		if (rtc_phone_video_main_layout != null) {
			if (getData().isPad) {
				rtc_phone_video_main_layout.setVisibility(View.VISIBLE);
			} else {
				phone_rtc_video_teacher = (RelativeLayout) findViewById(R.id.phone_rtc_video_teacher);
				phone_rtc_video_student = (RelativeLayout) findViewById(R.id.phone_rtc_video_student);
				if (getData().video) {
					videoToAudioLocal = false;
					videoToAudioRemote = false;
				} else {
					rtc_phone_video_main_layout.setVisibility(View.GONE);
				}
			}
		}
		// The local renderer is attached right away, but the frame's visibility is left to the
		// delayed check and the head toggling.
		if (getData().video) {
			setupLocalVideo();
		}
	}

	/*
	 * 更新主播静音、开启图像状态
	 *
	 * @param uid
	 * @param muted
	 */
	private void onRemoteUserVideoMuted(final int uid, boolean muted) {
		L.i(TAG, StringCompat.string("onRemoteUserVideoMuted->uid=", uid, ",muted=", muted));
		// Only child 0 is inspected, which is the single surface setupRemoteVideo adds; its tag is
		// unboxed and compared with uid, so a surface belonging to another user is left untouched.
		if (null != frame_remote_video_layout) {
			if (frame_remote_video_layout.getChildCount() > 0) {
				SurfaceView surface = (SurfaceView) frame_remote_video_layout.getChildAt(0);
				Object tag = surface.getTag();
				if (tag != null && (Integer) tag == uid) {
					if (muted) {
						if (surface.getVisibility() == View.VISIBLE) {
							surface.setVisibility(View.GONE);
						}
					} else {
						if (surface.getVisibility() == View.GONE) {
							surface.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Muting clears the stored uid even when no surface matched, so mActionShowVideo does
			// nothing until a remote stream is set up again.
			if (muted) {
				setRemoteVideoUid(0);
			}
		}
	}


	public void showRemoteVideo() {
		// The container is shown and the teacher head hidden even if no renderer has been attached
		// yet.
		if (null != frame_remote_video_layout) {
			frame_remote_video_layout.setVisibility(View.VISIBLE);
		}
		hideTeacherHead();
	}

	/*
	 *[hybrid]本地视频是否显示
	 */
	protected boolean isShowLocalVideo() {
		// Returns false both when the layout was never found and when it is GONE or INVISIBLE.
		if (null != frame_video_layout) {
			return frame_video_layout.getVisibility() == View.VISIBLE ? Boolean.TRUE : Boolean.FALSE;
		}
		return false;
	}

	public void showLocalVideo() {
		L.i(TAG, "showLocalVideo");
		// The preview is revealed only after the hybrid page has initialised or a first local
		// frame was published; earlier calls are ignored entirely.
		if (isHybridInit() || mFirstLocalVideo) {
			if (null != frame_video_layout) {
				frame_video_layout.setVisibility(View.VISIBLE);
			}
			hideStudentHead();
		}
	}

	public void hideLocalVideo() {
		if (null != frame_video_layout) {
			frame_video_layout.setVisibility(View.GONE);
		}
	}

	private void setupLocalVideo() {
		if (getData().video) {
			// The surface is tagged with the same media uid passed to the engine, so it can later
			// be matched to its user.
			int uid = getModule().rtmClient.getMediaUid();
			SurfaceView surface = RtcEngine.CreateRendererView(getModule().activity);
			surface.setZOrderMediaOverlay(true);
			frame_video_layout.addView(surface);
			surface.setTag(uid);
			getModule().rtcEngine.setupLocalVideo(surface, 4, uid);
			if (null != getModule().rtcEngine) {
				getModule().rtcEngine.startLocalPreview();
			}
		}
	}

	/**
	 * Uid of the remote user whose renderer is attached; 0 means none, and the readiness check
	 * never shows video while it is 0.
	 */
	private int mRemoteVideoUid = 0;

	public void setRemoteVideoUid(int uid) {
		L.i(TAG, StringCompat.string("setRemoteVideoUid->uid=", uid));
		mRemoteVideoUid = uid;
	}

	private int getRemoteVideoUid() {
		return mRemoteVideoUid;
	}

	private void setupRemoteVideo(int uid) {
		L.i(TAG, StringCompat.string("setupRemoteVideo--uid", uid));
		if (null != frame_remote_video_layout) {
			// Dropping the old renderer keeps exactly one surface in the frame, which
			// onRemoteUserVideoMuted relies on when it reads child 0.
			if (frame_remote_video_layout.getChildCount() >= 1) {
				frame_remote_video_layout.removeAllViews();
			}
			SurfaceView surface = RtcEngine.CreateRendererView(getModule().activity);
			surface.setZOrderMediaOverlay(true);
			frame_remote_video_layout.addView(surface);
			surface.setTag(uid);
			getModule().rtcEngine.setupRemoteVideo(surface, 4, uid);
			// Storing the uid here is what lets mActionShowVideo pass its first condition.
			setRemoteVideoUid(uid);
		}
	}

	@Override
	public void leaveChannel() {
		super.leaveChannel();
		// Android views may only be changed on the UI thread, so calls from other threads post the
		// same cleanup through uiTask.
		if (SystemUtil.isMainThread()) {
			if (null != frame_video_layout) {
				frame_video_layout.removeAllViews();
			}
			if (null != frame_remote_video_layout) {
				frame_remote_video_layout.removeAllViews();
			}
		} else {
			uiTask(new Runnable() {
				@Override
				public void run() {
					if (null != frame_video_layout) {
						frame_video_layout.removeAllViews();
					}
					if (null != frame_remote_video_layout) {
						frame_remote_video_layout.removeAllViews();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() throws DestroyException {
		super.onDestroy();
		// Clearing the flags stops showLocalVideo and the readiness check from counting frames
		// seen before destruction.
		mFirstRemoteVideo = false;
		mFirstLocalVideo = false;
	}

	@Override
	public void onHybridInit() {
		super.onHybridInit();
		L.i(TAG, "onHybridInit-setupCheckVideoTask");
		try {
			// Starts the first readiness check once the page is ready; an exception is only
			// printed so page initialisation carries on.
			setupCheckVideoTask(mCheckVideoTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delay handed to Lite.task.uiTime for the readiness check, 4 * 1000 = 4000.
	 */
	private long mCheckVideoTime = 4 * 1000;

	private void setupCheckVideoTask(long time) throws Exception {
		// Nothing is scheduled after destruction, without Data, or for sessions with video off.
		if (isDestroy()) {
			return;
		}
		if (getData() == null) {
			return;
		}
		if (!getData().video) {
			return;
		}
		// Removing the pending runnable before posting debounces it: triggers at times 0 and 3000
		// with the 4000 delay give a single run at 7000, not one at 4000.
		Lite.task.uiRemove(mActionShowVideo);
		Lite.task.uiTime(time, mActionShowVideo);
	}

	/*
	 *每隔[mCheckVideoTime]查询
	 */
	Runnable mActionShowVideo = new Runnable() {
		@Override
		public void run() {
			if (isDestroy()) {
				return;
			}
			L.i(TAG, StringCompat.string("ActionShowVideo->remoteVideoUid=", getRemoteVideoUid()));
			// Both a known remote uid and camera permission are required; otherwise this run does
			// nothing until some callback schedules it again.
			if (getRemoteVideoUid() != 0 && SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.CAMERA)) {
				// Each side is ready either by its recorded engine state or by its first-frame
				// flag, so a later state value does not hide a stream that already produced
				// frames; remote accepts states 2 and 3.
				boolean localReady = mLocalVideoState == 2 || mFirstLocalVideo;
				boolean remoteReady = mRemoteVideoState == 2 || mRemoteVideoState == 3 || mFirstRemoteVideo;
				L.i(TAG, StringCompat.string("ActionShowVideo->okLocal=", localReady, ",okRemote=", remoteReady));
				if (localReady && remoteReady) {
					showLocalVideo();
					showRemoteVideo();
					if (include_rts_phone_video_layout != null) {
						include_rts_phone_video_layout.setVisibility(View.VISIBLE);
					}
					//发一次状态到web
					sendVideoStatusToWeb();
				}
			}
		}
	};
	/**
	 * Written by the engine callbacks below and read when mActionShowVideo and showLocalVideo run.
	 */
	private int mLocalVideoState = 0;
	private int mRemoteVideoState = 0;
	private boolean mFirstRemoteVideo = false;
	private boolean mFirstLocalVideo = false;

	@Override
	public void onLocalVideoStateChanged(int localVideoState, int error) {
		if (isDestroy()) {
			return;
		}
		mLocalVideoState = localVideoState;
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				// The check is rescheduled only once a remote uid is set and the callback reports
				// error 0; otherwise any pending check keeps its original time.
				if (getRemoteVideoUid() != 0) {
					if (error == 0) {
						try {
							//不管本地音视频状态如何变换 都需要去检测远端是否就绪
							setupCheckVideoTask(mCheckVideoTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onFirstLocalVideoFramePublished(int elapsed) {
		L.i(TAG, "onFirstLocalVideoFramePublished-->elapsed=", elapsed);
		// This flag lets showLocalVideo and the readiness check pass even when mLocalVideoState is
		// not 2.
		mFirstLocalVideo = true;
	}

	@Override
	public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
		L.i(TAG, "onFirstRemoteVideoFrame-->uid=", uid, ",w=", width, " h=", height, " elapsed=", elapsed);
		// Only the teacher's first frame counts as remote readiness; frames from other uids are
		// just logged.
		if (MediaUid.isTeacherUid(uid)) {
			mFirstRemoteVideo = true;
		}
	}

	@Override
	public void onRemoteVideoStateChanged(final int uid, final int state, int reason, final int elapsed) {
		if (isDestroy()) {
			return;
		}
		// Stored for every uid, unlike onVideoSubscribeStateChanged, which only reacts to the
		// teacher.
		mRemoteVideoState = state;
		L.i(TAG, "onRemoteVideoStateChanged->uid=", uid, ",state=", state, ",reason=", reason, ",elapsed=", elapsed);
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				// State 1, logged as STARTING, attaches a fresh renderer for this uid, makes it
				// visible and restarts the debounced check; other states only update
				// mRemoteVideoState.
				if (state == 1) {
					setupRemoteVideo(uid);
					onRemoteUserVideoMuted(uid, false);
					try {
						setupCheckVideoTask(mCheckVideoTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					L.i(TAG, "onRemoteVideoStateChanged-setupCheckVideoTask:REMOTE_VIDEO_STATE_STARTING");
				}
			}
		});
	}

	@Override
	public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapsed) {
		if (MediaUid.isTeacherUid(uid)) {
			mRemoteVideoState = newState;
			Lite.task.ui(new Runnable() {
				@Override
				public void run() {
					// The field is read when the runnable runs rather than newState, so another
					// state callback arriving before then decides the outcome.
					if (mRemoteVideoState == 1) {
						setupRemoteVideo(uid);
						onRemoteUserVideoMuted(uid, false);
						try {
							setupCheckVideoTask(mCheckVideoTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
						L.i(TAG, "onVideoSubscribeStateChanged-setupCheckVideoTask:REMOTE_VIDEO_STATE_STARTING");
					}
				}
			});
		}
	}

	@Override
	public void onDestroyVideo() {
		// Same threading rule as leaveChannel, but both frames are also hidden, so they return
		// only through showLocalVideo, showRemoteVideo or hideUserHeadView.
		if (SystemUtil.isMainThread()) {
			if (null != frame_video_layout) {
				frame_video_layout.removeAllViews();
				frame_video_layout.setVisibility(View.GONE);
			}
			if (null != frame_remote_video_layout) {
				frame_remote_video_layout.removeAllViews();
				frame_remote_video_layout.setVisibility(View.GONE);
			}
		} else {
			uiTask(new Runnable() {
				@Override
				public void run() {
					if (null != frame_video_layout) {
						frame_video_layout.removeAllViews();
						frame_video_layout.setVisibility(View.GONE);
					}
					if (null != frame_remote_video_layout) {
						frame_remote_video_layout.removeAllViews();
						frame_remote_video_layout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	//标识当前是否还是音视频互动模式
	private boolean isVideoToVideo() {
		L.i(TAG, "isVideoToVideo->videoToAudioRemote=", videoToAudioRemote, ",videoToAudioLocal=", videoToAudioLocal);
		// True only while neither side has fallen back to audio.
		return !videoToAudioRemote && !videoToAudioLocal;
	}

	//app 回调设置视频以一定的策略展现
	private long toAudioToastTime = 0;

	/**
	 * isRemote is never read; rtmSend gates the web branch so that states received from the page
	 * are not sent back to it.
	 */
	private void setToAudioOnlyImpl(boolean isRemote, boolean rtmSend) {
		L.i(TAG, "setToAudioOnlyImpl");
		if (TextUtils.equals(rtc_video_dynamic, "app")) {
			if (getData().video) {
				long currentTime = System.currentTimeMillis();
				int msgResId;
				// The message follows the combined flags, not the side that changed:
				// audio-to-video once both sides have video again, video-to-audio otherwise.
				if (isVideoToVideo()) {
					msgResId = R.string.label_rtc_audio_to_video;
				} else {
					msgResId = R.string.label_rtc_video_to_audio;
				}
				//防止Toast显示数量过多
				if (toAudioToastTime != 0 && currentTime - toAudioToastTime > 2500) {
					showToast(msgResId, Toast.LENGTH_SHORT);
				} else {
					if (toAudioToastTime == 0) {
						showToast(msgResId, Toast.LENGTH_SHORT);
					}
				}
			}
			//本地或远端任一端退化成音频通话时展示头像
			if (videoToAudioLocal || videoToAudioRemote) {
				// Either side on audio shows both head images and hides both frames, not just the
				// side that fell back.
				showUserHeadView(true, true);
			} else {
				hideUserHeadView(true, true);
			}
		} else if (TextUtils.equals(rtc_video_dynamic, "web") && rtmSend) {
			// Both branches send the same flags; only the event name differs, "audioToVideo" once
			// both sides have video again, as the app mode's toast says.
			if (isVideoToVideo()) {
				JSONObject data = new JSONObject();
				data.put("videoLocal", !videoToAudioLocal);
				data.put("videoRemote", !videoToAudioRemote);
				JSONObject toWeb = LiveRtcApi.buildSendJSONObject("audioToVideo", getData().isPad, data);
				LiveRtcApi.onRtcEventToWeb(toWeb);
			} else {
				JSONObject data = new JSONObject();
				data.put("videoLocal", !videoToAudioLocal);
				data.put("videoRemote", !videoToAudioRemote);
				JSONObject toWeb = LiveRtcApi.buildSendJSONObject("videoToAudio", getData().isPad, data);
				LiveRtcApi.onRtcEventToWeb(toWeb);
			}
		}
		// Updated on every call, even a suppressed one, so calls at 0, 1000, 3000 and 6000 toast
		// only at 0 and 6000: gaps of 1000 and 2000 are not over 2500.
		toAudioToastTime = System.currentTimeMillis();
	}

	private void sendVideoStatusToWeb() {
		// pageFinished is only logged; the status is sent whether or not the page has loaded.
		boolean pageFinished = isPageFinished();
		L.i(TAG, "sendVideoStatusToWeb->pageFinished=", pageFinished);
		JSONObject data = new JSONObject();
		data.put("student", getStudentVideoOpen());
		data.put("teacher", getTeacherVideoOpen());
		JSONObject toWeb = LiveRtcApi.buildSendJSONObject("videoStatus", getData().isPad, data);
		L.i(TAG, toWeb);
		LiveRtcApi.onRtcEventToWeb(toWeb);
	}

	@Override
	public void onLocalToAudioOnly(final boolean videoToAudioLocal) {
		// The flag is set on the calling thread at once, and the posted update reads it when it
		// runs, together with the current remote flag.
		this.videoToAudioLocal = videoToAudioLocal;
		L.i(TAG, "onLocalToAudioOnly->", videoToAudioLocal);
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				setToAudioOnlyImpl(false, true);
			}
		});

	}

	@Override
	public void onRemoteToAudioOnly(int uid, final boolean videoToAudioRemote) {
		this.videoToAudioRemote = videoToAudioRemote;
		L.i(TAG, "onRemoteToAudioOnly->uid=", uid, ",isFallbackOrRecover=", videoToAudioRemote);
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				setToAudioOnlyImpl(true, true);
			}
		});
	}

	//更新竖屏视频布置
	@Override
	protected void onUpdatePhoneVideo(Rect targetRect, Rect teacherRect) {
		super.onUpdatePhoneVideo(targetRect, teacherRect);
		L.i(TAG, "updatePhoneVideo->studentRect=", targetRect, ",teacherRect=", teacherRect);
		if (isInitVideoPhoneLayout()) {
			// The outer include moves to the teacher rect's top-left corner, the main container
			// takes the teacher rect's right edge, and each stream container gets its own rect's
			// top and bottom.
			LayoutCompat.updateLayoutParams(include_rts_phone_video_layout, teacherRect.left, teacherRect.top, -1, -1);
			LayoutCompat.updateLayoutParams(rtc_phone_video_main_layout, -1, -1, teacherRect.right, -1);
			LayoutCompat.updateLayoutParams(phone_rtc_video_teacher, -1, teacherRect.top, -1, teacherRect.bottom);
			LayoutCompat.updateLayoutParams(phone_rtc_video_student, -1, targetRect.top, -1, targetRect.bottom);
			include_rts_phone_video_layout.invalidate();
			//发一次状态到web
			sendVideoStatusToWeb();
		}
	}

	/**
	 * 处理路由到APP的事件
	 *
	 * @param route  路由
	 * @param object 对象
	 * @param type   类型标识
	 */
	@Override
	public void onRouteToApp(String route, JSONObject object, String type) {
		super.onRouteToApp(route, object, type);
		//竖屏头像切换
		L.i(TAG, "onRouteToApp");
		// Head routes work under both modes; with any other rtc_video_dynamic value every route
		// type here is ignored.
		if (TextUtils.equals(rtc_video_dynamic, "web") || TextUtils.equals(rtc_video_dynamic, "app")) {
			if (TextUtils.equals(type, "showAllHead")) {
				showUserHeadView(true, true);
			} else if (TextUtils.equals(type, "hideAllHead")) {
				hideUserHeadView(true, true);
			} else if (TextUtils.equals(type, "showStudentHead")) {
				showUserHeadView(true, false);
			} else if (TextUtils.equals(type, "hideStudentHead")) {
				hideUserHeadView(true, false);
			} else if (TextUtils.equals(type, "showTeacherHead")) {
				showUserHeadView(false, true);
			} else if (TextUtils.equals(type, "hideTeacherHead")) {
				hideUserHeadView(false, true);
			} else if (TextUtils.equals(type, "videoToAudio")) {
				// Both fallback routes are handled identically: each flag is the inverse of the
				// page value, so videoLocal=false with videoRemote=true means local audio-only; if
				// either key is missing the route does nothing.
				if (object != null && object.containsKey("videoLocal") && object.containsKey("videoRemote")) {
					boolean videoRemote = object.getBooleanValue("videoRemote");
					boolean videoLocal = object.getBooleanValue("videoLocal");
					videoToAudioLocal = !videoLocal;
					videoToAudioRemote = !videoRemote;
					// rtmSend is false, so in web mode the state is not echoed back to the page.
					setToAudioOnlyImpl(true, false);
				}
			} else if (TextUtils.equals(type, "audioToVideo")) {
				if (object != null && object.containsKey("videoLocal") && object.containsKey("videoRemote")) {
					boolean videoRemote = object.getBooleanValue("videoRemote");
					boolean videoLocal = object.getBooleanValue("videoLocal");
					videoToAudioLocal = !videoLocal;
					videoToAudioRemote = !videoRemote;
					setToAudioOnlyImpl(true, false);
				}
			}
		}
	}

	/**
	 * 显示头像
	 */
	private void showUserHeadView(boolean isStudent, boolean isTeacher) {
		L.i(TAG, "showUserHeadView->studentShow=", isStudent, ",teacherShow=", isTeacher);
		// Each chosen side swaps video for head; the frame becomes INVISIBLE rather than GONE, so
		// it keeps its place in the layout.
		if (isStudent) {
			showStudentHead();
			if (null != frame_video_layout) {
				frame_video_layout.setVisibility(View.INVISIBLE);
			}
		}
		if (isTeacher) {
			showTeacherHead();
			if (frame_remote_video_layout != null) {
				frame_remote_video_layout.setVisibility(View.INVISIBLE);
			}
		}
		// The page gets a status update after every call, even when both arguments are false.
		sendVideoStatusToWeb();
	}

	private void hideUserHeadView(boolean isStudent, boolean isTeacher) {
		L.i(TAG, "hideUserHeadView->studentHide=", isStudent, ",teacherHide=", isTeacher);
		// Reverse of showUserHeadView: the frames become VISIBLE even if they hold no renderer
		// yet.
		if (isStudent) {
			hideStudentHead();
			if (null != frame_video_layout) {
				frame_video_layout.setVisibility(View.VISIBLE);
			}
		}
		if (isTeacher) {
			hideTeacherHead();
			if (frame_remote_video_layout != null) {
				frame_remote_video_layout.setVisibility(View.VISIBLE);
			}
		}
		sendVideoStatusToWeb();
	}
}
