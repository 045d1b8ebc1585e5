/*
 * Holds the details of one live call, built once from the Intent that opened it. For an incoming
 * call, the lesson and teacher details come from the JSON extra of the RTS session info. For an
 * outgoing call, they come from the AttendClassEntity parcelable and the KEY_UID and
 * KEY_CHANNEL_ID extras. Every branch assigns every final field, using null, zero, false, quality
 * 2 or the call account as fallbacks. The constructor then reads the logged-in student's profile
 * from the key-value cache.
 */
package com.cytetor.live.module;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cytetor.live.util.LiveCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.util.UriCompat;
import com.ralberen.remote.entity.AttendClassEntity;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.CallLiveResult;
import org.prisavex.framework.rtm.RTSDataInfo;

public class Data {
	
	public final boolean isIncoming;
	
	public final boolean classRoom;

	public final AttendClassEntity attendClassEntity;
	
	public final RTSDataInfo sessionInfo;
	
	public final String account;
	
	public final String channelID;
	
	public final String sessionId;
	
	public final String rtc_video_dynamic;
	
	public final String pptFileName;
	
	public final String pptName;

	public final String lessonNo;
	
	public final String paintUrl;
	
	public final boolean video;
	
	/**
	 * Defaults to "1"; only an incoming call whose extra parses overwrites it with the web-board
	 * type.
	 */
	public  String h5Type = "1";

	public final String teacherName;
	
	public final String teacherAccount;
	
	public final String teacherId;
	
	public final String teacherImgUrl;
	
	public String webBoardUri;

	public final String urlData;
	
    public final long lesson_start_time;
    
    public final boolean recordScreen;

	public final int recordQuality;
    
	/**
	 * Stays "1" unless the parsed call extra or the AttendClassEntity supplies a teacher gender.
	 */
	private String teacherSex = "1";

	/**
	 * Becomes "2" only when the cached account's gender is exactly 2; any other value leaves "1".
	 */
	private String studentSex = "1";
	
	public final boolean isPad;
	
	public String webBoardType = "0";
	
    public String studentName;
    
    public String studentAvator;
	
	public Data(Intent intent, boolean isPad) {
		isIncoming = intent.getBooleanExtra("KEY_INCOMING", false);
		classRoom = intent.getBooleanExtra("KEY_CLASS_ROOM", false);
		attendClassEntity = intent.getParcelableExtra("AttendClassEntity");
		this.isPad = isPad;
		// Remote config is read for both call directions.
		rtc_video_dynamic = ApolloCompat.readConf("rtc_video_dynamic", "app");
		if (isIncoming) {
			sessionInfo = (RTSDataInfo) intent.getSerializableExtra("KEY_RTS_DATA");
			account = sessionInfo.getAccount();
			// On incoming calls the session id and the channel id hold the same channel id.
			sessionId = sessionInfo.getChannelId();
			channelID = sessionInfo.getChannelId();
			String extra = null;
			CallLiveResult live = null;

			// A missing or empty extra and an extra that parses to null get the same fallbacks:
			// the teacher name, id and account all become the caller account, the PPT name is "",
			// there is no recording and the record quality is 2.
			if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getExtra())) {
				extra = sessionInfo.getExtra();
				live = JSON.parseObject(extra, CallLiveResult.class);
				if(live!=null){
					pptFileName = live.getClassFile();
					teacherSex = live.getTeacherType();
					lessonNo = live.getLessonNo();
					paintUrl = live.getPaintUrl();
					// CallLiveResult decides whether this is WebRTC video; every other path leaves
					// video false.
					video = CallLiveResult.isWebRtcVideo(live);
					teacherName = live.getTeacherName();
					teacherAccount = live.getTeacherAccount();
					teacherId = live.getTeacherId();
					teacherImgUrl = live.getTeacherImgUrl();
					h5Type =  live.getWebBoardType(); 
					urlData = live.getUrlData();
				    lesson_start_time = live.getLesson_start_time();
				    pptName = LiveCompat.getPPTName(pptFileName);
			    	// Recording is on only when the field equals "record" exactly; null or any
			    	// other text gives false.
			    	recordScreen = TextUtils.equals(live.getRecordScreen(), "record")? true:false;
					recordQuality = live.getRecordQuality();
				}else{
					pptFileName = lessonNo = paintUrl = null;
					video=false;
					urlData = null;
					teacherName=teacherId=teacherAccount=account;
					teacherImgUrl=null;
					lesson_start_time = 0;
					pptName="";
					recordScreen=false;
					recordQuality=2;
				}
				
			}else{
				pptFileName = lessonNo = paintUrl = null;
				video=false;
				teacherImgUrl=null;
				teacherName=teacherAccount=teacherId=account;
				lesson_start_time = 0;
				pptName="";
				urlData = null;
				recordScreen=false;
				recordQuality=2;
			}
		} else {
			// Outgoing call: there is no RTS session info and no lesson start time, and the
			// channel id also serves as the session id.
			account = intent.getStringExtra("KEY_UID");
			channelID = intent.getStringExtra("KEY_CHANNEL_ID");
			sessionId = channelID;
			sessionInfo = null;
			video = false;
			lesson_start_time = 0;
			// This local shadows the pptName field so each branch can set it, and the final field
			// is assigned exactly once after the branches.
			String pptName = null;
			if (attendClassEntity != null) {
				pptFileName = attendClassEntity.getLesson_snotename();
				teacherSex = attendClassEntity.getTeacher_gender();
				lessonNo = this.attendClassEntity.getLesson_id();
				teacherName = attendClassEntity.getTeacher_nickname();
				// Outgoing calls use the callee account from KEY_UID as both the teacher account
				// and the teacher id.
				teacherAccount=teacherId = account;
				String teacherImgUrl1 = UriCompat.parseTeacherAvatar(attendClassEntity.getTeacher_avatar());
				teacherImgUrl = teacherImgUrl1;
				pptName = LiveCompat.getPPTName(pptFileName);
			} else {
				pptFileName = null;
				lessonNo = null;
				teacherName =account;
				teacherImgUrl = null;
				teacherAccount=teacherId = account;
			}
			paintUrl = null;
			this.pptName = pptName;
			urlData = null;
			recordScreen=false;
			recordQuality=2;

		}
		
		// If reading or parsing the cached account fails, the error is printed and ignored,
		// leaving studentSex at "1" and studentName and studentAvator null.
		try {
			String studentAccount = Lite.kvCache.read(Keys.KEY_ACCOUNT);
			if (!TextUtils.isEmpty(studentAccount)) {
				AccountItem item = JSON.parseObject(studentAccount,AccountItem.class);
				if (item != null) {
					String gender = String.valueOf(item.getGender());
					if (TextUtils.equals(gender, "1")) {
						studentSex = "1";
					} else if (TextUtils.equals(gender, "2")) {
						studentSex = "2";
					}
					studentName = item.getNickname();
					studentAvator=item.getAvatar();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public final String getTeacherSex() {
		return teacherSex;
	}

	public final String getStudentSex() {
		return studentSex;
	}
	
}
