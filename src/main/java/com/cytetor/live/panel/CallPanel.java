/*
 * Runs the ringing or dialing screen of a live call and turns RTM call-routing and channel-join
 * events into Session callbacks. The constructor registers the panel as the RTM client's
 * call-route and channel-join listener, and onDestroy clears both. createView builds the incoming
 * layout (accept and reject buttons, plus a ringtone unless it is a classroom call) or the
 * outgoing layout, which also sends the call invite at once. Accepting arms a 15-second timeout
 * task. A join success sets acceptRtsSucc to 1, so a later run of that task does nothing. A join
 * failure, or the timeout with no join, ends the call through onFinishSession.
 */
package com.cytetor.live.panel;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chat.kit.ChatKit;
import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.module.Data;
import com.cytetor.live.util.PacketCompat;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.ralberen.kernel.clean.DestroyException;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.UriCompat;
import com.ralberen.remote.entity.AttendClassEntity;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.CallLiveResult;
import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.rtm.OnCallRouteListener;
import org.prisavex.framework.rtm.OnChannelJoinListener;
import org.prisavex.framework.util.StringCompat;

public class CallPanel extends Panel implements View.OnClickListener, OnCallRouteListener, OnChannelJoinListener {
	String TAG = "CallPanel";

	/**
	 * The end_session, accept_session and reject layouts are optional and are null-checked before
	 * use; startSessionLayout is the whole ringing or dialing screen.
	 */
	private View startSessionLayout, accept_session_layout, end_session_layout, reject_layout;
	/**
	 * The accept/reject prompt, shown only for incoming calls until one of them is answered.
	 */
	private View calleeAckLayout;
	/**
	 * The "connecting" layout shown after accepting; the timeout task is also posted on this view.
	 */
	private View call_ing_ack_layout;

	private ImageView headImage;
	private TextView sessionStepText;
	private TextView nameText;

	
	private ImageView acceptBtn;
	private ImageView rejectBtn;
	private ImageView endSessionBtn;
	
	/**
	 * Stays 0 until onChannelJoined sets it to 1. The timeout task ends the session only while it
	 * is 0, and a join failure resets it to 0.
	 */
	private int acceptRtsSucc=0;
	/**
	 * module.rtmClient must be non-null here; the panel stays registered as both listeners until
	 * onDestroy clears them.
	 */
	public CallPanel(Data data, com.cytetor.live.module.Module module, View view) {
		super(data, module, view);

		IRtmClient rtmClient = module.rtmClient;
		rtmClient.setOnCallRouteListener(this);
		rtmClient.setOnChannelJoinListener(this);
	}

	@Override
	public void createView() {
		//停留画面
		startSessionLayout = findViewById(R.id.start_session_layout);
        accept_session_layout = findViewById(R.id.accept_session_layout);
        end_session_layout= findViewById(R.id.end_session_layout);
		reject_layout= findViewById(R.id.reject_layout);
		
		headImage = (ImageView) findViewById(R.id.head_image);
		sessionStepText = (TextView) findViewById(R.id.session_step_text);
		nameText = (TextView) findViewById(R.id.name);
		
		calleeAckLayout = findViewById(R.id.callee_ack_layout);
		call_ing_ack_layout = findViewById(R.id.call_ing_ack_layout);
		
		acceptBtn = (ImageView)findViewById(R.id.accept);
		rejectBtn = (ImageView)findViewById(R.id.reject);
		endSessionBtn = (ImageView)findViewById(R.id.end_session);
		
		// Incoming calls show accept/reject and play sound 3 unless the call is for a classroom.
		// Outgoing calls show the dialing layout and send the invite.
		if(this.getData().isIncoming){
			incoming();
			if(!getData().classRoom)
				SoundPlayer.instance().play(3);
		}else{
			outgoing();
		}
		
		acceptBtn.setOnClickListener(this);
		rejectBtn.setOnClickListener(this);
		endSessionBtn.setOnClickListener(this);
	}
	
	/**
	 * Clears both the image and the background of the optional session_to_background view, so the
	 * hidden layout keeps no picture.
	 */
	void resetStartSessionImage(){
        ImageView imageView = (ImageView) startSessionLayout
                .findViewById(R.id.session_to_background);
        if (imageView!=null) {
            imageView.setImageResource(0);
            imageView.setBackgroundResource(0);
        }
	}
	
	@Override
	public void acceptView() {
		
		startSessionLayout.setVisibility(View.GONE);
		
		resetStartSessionImage();
	}
	
	@Override
	public void acceptLive() {
	}
	
	private void incoming(){
		// Logs the raw call extra before building the incoming layout.
		String extra = getData().sessionInfo.getExtra();
		
		L.i(TAG, new String[] {
				"incoming session, extra=", extra, });
		initIncomingSessionViews();
	}
	
	private void outgoing(){
		initStartSessionViews();
		startSession();
	}
	
	/**
	 * Dialing layout: it hides the accept prompt and the reject layout and shows only the
	 * end-session button, which cancels the call.
	 */
	private void initStartSessionViews() {
		initAccountInfoView();
		
		sessionStepText.setText(R.string.start_session);
		
		calleeAckLayout.setVisibility(View.GONE);
		endSessionBtn.setVisibility(View.VISIBLE);
		startSessionLayout.setVisibility(View.VISIBLE);

		if(accept_session_layout!=null){
			accept_session_layout.setVisibility(View.GONE);
		}
		if(reject_layout!=null){
			reject_layout.setVisibility(View.GONE);
		}
		if(end_session_layout!=null){
			end_session_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Ringing layout, the mirror of the dialing one: accept and reject are shown and the
	 * end-session button is hidden.
	 */
	private void initIncomingSessionViews() {
		initAccountInfoView();
		
		sessionStepText.setText(R.string.receive_session);
		
		if(accept_session_layout!=null){
			accept_session_layout.setVisibility(View.VISIBLE);
		}
		if(reject_layout!=null){
			reject_layout.setVisibility(View.VISIBLE);
		}
		if(end_session_layout!=null){
			end_session_layout.setVisibility(View.GONE);
		}
		
		calleeAckLayout.setVisibility(View.VISIBLE);
		
		endSessionBtn.setVisibility(View.GONE);
		startSessionLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the teacher avatar into headImage and registers it with ChatKit under both the key and
	 * its lower-case form, so either spelling finds it. Incoming calls take the avatar and name
	 * from the parsed call extra; outgoing calls take them from AttendClassEntity and key them by
	 * the teacher IM id. Both fall back to the default drawable, and the name label always shows
	 * Data.teacherName.
	 */
	private void initAccountInfoView(){
		if(getData().isIncoming) {
			if(getData().sessionInfo != null && !TextUtils.isEmpty(getData().sessionInfo.getExtra())) {
				// A parse error, or a null teacher name reaching toLowerCase, is printed and
				// skipped; the name label below is still set.
				try {
					CallLiveResult liveResult = JSON.parseObject(getData().sessionInfo.getExtra() , CallLiveResult.class);

						if(liveResult!=null){
						Uri def=UriCompat.buildTeacherAvatarDefault(getModule().activity, R.mipmap.iv_teacher_avator_nan_web);
						Uri teacherImgUri = UriCompat.parseTeacherAvatarUri(def, liveResult.getTeacherImgUrl());
						
						GlideCompat.showImageCircle(headImage, teacherImgUri, R.mipmap.iv_teacher_avator_nan_web);
						
						ChatKit.setUserAvator(liveResult.getTeacherName(), teacherImgUri);
						ChatKit.setUserAvator(liveResult.getTeacherName().toLowerCase(), teacherImgUri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			if(getData().attendClassEntity != null){
				AttendClassEntity entity = getData().attendClassEntity;
				
				Uri def=UriCompat.buildTeacherAvatarDefault(getRootView().getContext(), R.mipmap.iv_teacher_avator_nan_web);
				Uri teacherImgUri =UriCompat.parseTeacherAvatarUri(def,  entity.getTeacher_avatar());
				
				GlideCompat.showImageCircle(headImage, teacherImgUri, R.mipmap.iv_teacher_avator_nan_web);
				
				String account = getData().attendClassEntity.getTeacher_imid();
				
				ChatKit.setUserAvator(account, teacherImgUri);
				ChatKit.setUserAvator(account.toLowerCase(), teacherImgUri);
			}
		}
		
		nameText.setText(getData().teacherName);

	}
	
	@Deprecated
	private void startSession() {
		if (getModule().rtcEngine != null) {
			String content = "";
			if(getData().attendClassEntity != null) {
				content = PacketCompat.toSendJSON(getData().attendClassEntity, getData().channelID);
			}
			getModule().rtmClient.callSession(getData().channelID, getData().account, content);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Swaps the prompt for the connecting layout and arms the timeout (15 * 1000 = 15000 ms)
		// before notifying the session. Recording the accept is best-effort, and any exception
		// from it is dropped.
		if(id == R.id.accept) {
			calleeAckLayout.setVisibility(View.GONE);
			call_ing_ack_layout.setVisibility(View.VISIBLE);
			call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);
			
			com.cytetor.live.module.Module module = getModule();
			if(module != null && module.session != null) {
				module.session.onAcceptSession();
			}
			try {
			    WebCallRecordCompat.saveStudentAcceptSession(getData().teacherName,getData().lessonNo);
			} catch (Exception e) {
			}
		}else if(id == R.id.reject) {
			// Reject is only visible on incoming calls; end_session is only visible on outgoing
			// calls, so it cancels the invite.
			getModule().session.onRejectSession();
		}else if(id == R.id.end_session) {
			getModule().session.onCancelSession();
		}
	}

	@Override
	public void onDestroy() throws DestroyException {
		super.onDestroy();
		
		com.cytetor.live.module.Module module = getModule();
		if (module != null) {
			IRtmClient rtmClient = module.rtmClient;

			if(rtmClient != null) {
				rtmClient.setOnCallRouteListener(null);
				rtmClient.setOnChannelJoinListener(null);
			}
			
		}
		rtsTimeOutTask = null;
	}

	@Override
	public void closeCall(String channelID, final String account) {
		
		final String step = StringCompat.string(new String[] {"closeCall-->channelID:",channelID,",account:",account});
		uiTask(new Runnable() {
			
			@Override
			public void run() {
				getModule().session.onEndSession(0, step);
			}
		});
		
	}
	
	@Override
	public void onCallError(String channelID, String account) {
		if(!getData().isIncoming){
			showToast(R.string.call_error_offline, Toast.LENGTH_SHORT);
			
			final String step = StringCompat.string(new String[] {"onCallError-->channelID:",channelID,",account:",account});
			getModule().session.onEndSession(-1, step);
		}
	}
	
	
	@Override
	public void onInviteEndByPeer(String channelID, final String account) {
		
		String nowChannelID = null;
		
		if(getData().isIncoming){
			nowChannelID= getData().sessionInfo != null ? getData().sessionInfo.getChannelId() : null;
		}else{
			nowChannelID = getData().channelID;
		}
		
		boolean channelIDEqual = TextUtils.equals(channelID, nowChannelID);
		if(!channelIDEqual){
			return;
		}
	
		saveTearcherEndSession();
		final String step = StringCompat.string(new String[] {"onInviteEndByPeer-->channelID:",channelID,",account:",account});
		uiTask(new Runnable() {
			
			@Override
			public void run() {
				// Code 3 when EngineActivity reports RTS connected, otherwise 0.
				int code  = EngineActivity.isRTS_CONNECTED() ? 3 : 0;
				getModule().session.onEndSession(code, step);
			}
		});
		
	}
	
	@Override
	public void rejectCall(String channelID, String account) {
		
		final String step = StringCompat.string(new String[] {"rejectCall-->channelID:",channelID,",account:",account});
		getModule().session.onEndSession(1, step);
	}
	
	@Override
	public void onInviteAcceptedByPeer(String channelID,String account) {
	
		if(getData().isIncoming){
		
			uiTask(new Runnable() {
				@Override
				public void run() {
					calleeAckLayout.setVisibility(View.GONE);
					call_ing_ack_layout.setVisibility(View.VISIBLE);
					
					call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);
					
					getModule().session.onAcceptSession();
					
				}
			});
		}
	}
	
	
	void saveTearcherEndSession(){
			WebCallRecordCompat.saveTearcherEndSession(getData().teacherName,getData().lessonNo);
	}
	
	@Override
	public void onChannelJoined(String channel) {
		acceptRtsSucc=1;
		Lite.task.uiRemove(rtsTimeOutTask);
		uiTask(new Runnable() {
			@Override
			public void run() {
				getModule().session.onAcceptView();
			}
		});
	}
	
	@Override
	public void onChannelJoinFailed(String channel, int ecode) {
		acceptRtsSucc = 0;
		Lite.task.uiRemove(rtsTimeOutTask);
		final String step = StringCompat.string(new String[] {"onChannelJoinFailed-->channelID=",channel,",ecode=",String.valueOf(ecode)});
		L.i(TAG, step);
		
		getModule().session.onFinishSession();
	}
	
    /**
     * Runs 15 s after accepting. It shows a connection-timeout toast and ends the call only if no
     * join succeeded, the panel is not destroyed and the root view still exists.
     */
    Runnable rtsTimeOutTask=new Runnable() {
		
		@Override
		public void run() {
			if(acceptRtsSucc==0 && !isDestroy() && getRootView()!=null){
				Toast.makeText(getRootView().getContext(), "连接超时!", Toast.LENGTH_SHORT).show();
				getModule().session.onFinishSession();
			}
			
		}
	};
	
	@Override
	public void onChannelUserJoined(String user, int rtsUid) {
	}

}
