/*
 * Unpacks lesson and session settings from a launch Intent into fields fixed at construction.
 * Incoming launches read an RTSDataInfo extra, whose JSON extra string is parsed into AiLiveResult
 * to fill the lesson, teacher, Zego and recording fields. Otherwise, or when that JSON is missing,
 * the account stands in for every teacher identifier and defaults apply: startType "1",
 * recordQuality 2, no recording and no Zego credentials.
 */
package com.quavovo.ailive.module;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quavovo.ailive.engine.ZeGoConfig;
import com.quavovo.ailive.entity.AiLiveResult;

import org.prisavex.framework.rtm.RTSDataInfo;

public class AiData {
    public final String roomId;
    public final String account;
    public final boolean isIncoming;
    public final RTSDataInfo sessionInfo;
    public final String lessonNo;
    public final String teacherName;
    public final String teacherImgUrl;
    public final String teacherId;
    public final String teacherAccount;
    public final String paintUrl;
    public final String urlData;
    public final boolean isPad;
    public final boolean recordScreen;
    public final int recordQuality;
    public final String startType;
    /**
     * Defaults to "0". This field and webBoardUri are the only ones left assignable after
     * construction.
     */
    public String webBoardType="0";
    public String webBoardUri;
    public final long lesson_start_time;
    public final String zogoAppId;
    public final byte[] zegoAppSign;
    public final String downloadUrl;

    public AiData(Intent intent,boolean pading){
        isIncoming = intent.getBooleanExtra("KEY_INCOMING", false);
        isPad=pading;
        if(isIncoming) {
            sessionInfo =(RTSDataInfo)intent.getSerializableExtra("KEY_RTS_DATA");
            // sessionInfo is null when the KEY_RTS_DATA extra is missing; account and roomId
            // are then left null.
            account =sessionInfo != null ? sessionInfo.getAccount() : null;
            roomId = sessionInfo != null ? sessionInfo.getChannelId() : null;
            String extra=null;
            // extra stays null when sessionInfo is null or its extra is empty, which skips parsing
            // and selects the default branch below.
            if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getExtra())) {
                extra=sessionInfo.getExtra();
            }
            AiLiveResult aiLiveResult=null;
            if(extra!=null){
                aiLiveResult = JSON.parseObject(extra, AiLiveResult.class);
            }
            if(aiLiveResult!=null){
                lessonNo= aiLiveResult.getLessonNo();
                paintUrl= aiLiveResult.getPaintUrl();
                downloadUrl= aiLiveResult.getDownloadUrl();
                teacherName= aiLiveResult.getAcountName();
                teacherAccount= aiLiveResult.getAcount();
                teacherId= aiLiveResult.getAcountTid();
                // teacherImgUrl is an empty string in this branch and null in the other two.
                teacherImgUrl = "";
                startType = aiLiveResult.getStartType();
                zogoAppId=aiLiveResult.getZegoAppid();
                String signData=aiLiveResult.getZegoAppSign();
                // The sign is decoded through ZeGoConfig.decodeSign only when the string is
                // non-empty; otherwise it stays null.
                if(!TextUtils.isEmpty(signData)) {
                    zegoAppSign = ZeGoConfig.decodeSign(signData);
                }else{
                    zegoAppSign=null;
                }
                urlData=aiLiveResult.getPaintUrlData();
                lesson_start_time=aiLiveResult.getLesson_start_time();
                // recordScreen is true only for the exact value "record"; a null value compares
                // unequal and gives false.
                if (TextUtils.equals(aiLiveResult.getRecordScreen(), "record")) {
                    recordScreen = true;
                }else {
                    recordScreen = false;
                }
                recordQuality=aiLiveResult.getRecordQuality();
            }else {
                lessonNo =null;
                paintUrl =null;
                urlData=null;
                // The chained assignment copies account into all three teacher fields, and account
                // may itself be null when sessionInfo was missing.
                teacherName = teacherId = teacherAccount = account;
                teacherImgUrl =null;
                downloadUrl=null;
                startType="1";
                zegoAppSign=null;
                zogoAppId=null;
                lesson_start_time=0;
                recordScreen = false;
                recordQuality=2;
            }
        }else {
            // Non-incoming launches read the uid and channel id extras directly and take the same
            // defaults as the fallback branch.
            sessionInfo=null;
            account = intent.getStringExtra("KEY_UID");
            roomId = intent.getStringExtra("KEY_CHANNEL_ID");
            lessonNo=null;
            teacherId = teacherName = teacherAccount = account;
            teacherImgUrl = null;
            urlData=null;
            paintUrl=null;
            downloadUrl=null;
            recordScreen = false;
            recordQuality=2;
            startType="1";
            zegoAppSign=null;
            zogoAppId=null;
            lesson_start_time=0;
        }

    }
}
