/*
 * Reads one live session's user-side parameters from the launching Intent into final fields, then
 * settles the teacher and student sex that the animation dialogs show. The constructor branches on
 * the KEY_INCOMING extra. An incoming call takes account, session and channel from a serialized
 * RTSDataInfo, and the lesson file and teacher sex from JSON in its extra. An outgoing call takes
 * them from plain string extras and the AttendClassEntity parcel. Student sex then comes from a
 * cached StudentAccount JSON.
 */
package com.live.module;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.CoreKit;
import com.ralberen.Lite;
import com.ralberen.cache.Keys;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.StudentAccount;
import com.evdano.im.packet.entity.Device;
import com.live.okface.result.RtsResult;
import com.norravo.entity.RTSDataInfo;

public class UserContainer {

    public final boolean isIncoming;

    public final Device mDevice;
    public final String account;

    public final String sessionId;

    public final RTSDataInfo sessionInfo;
    public final AttendClassEntity attendClassEntity;
    public final String channelID;

    public final String pptFileName;



    private String teacherSex = "1";//老师性别，默认男，1：男士，2：女士

    private String studentSex = "1";//学生性别

    public UserContainer(Intent intent) {
        isIncoming = intent.getBooleanExtra("KEY_INCOMING", false);
        attendClassEntity = (AttendClassEntity) intent.getParcelableExtra("AttendClassEntity");

        mDevice = new Device();
        String _verson = intent.getStringExtra("_extras_app_verson");
        String _vcode = intent.getStringExtra("_extras_app_vcode");

        mDevice.setApp_verson(_verson);
        mDevice.setApp_verson_code(_vcode);
        mDevice.setPkgName(CoreKit.getPkg());
        if (isIncoming) {//被叫
            sessionInfo = (RTSDataInfo) intent.getSerializableExtra("KEY_RTS_DATA");
            // sessionInfo is dereferenced here before any null check, so an incoming Intent must
            // carry KEY_RTS_DATA; the later check only guards the extra parsing.
            account = sessionInfo.getAccount();
            sessionId = sessionInfo.getLocalSessionId();
            channelID = sessionInfo.getChannelId();

            if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getExtra())) {
                RtsResult _rtsResult = JSON.parseObject(sessionInfo.getExtra(), RtsResult.class);
                if (_rtsResult != null) {
                    pptFileName = _rtsResult.getClassFile();
                    // Replaces the default "1" with the payload's value exactly as given, without
                    // checking it.
                    teacherSex = _rtsResult.getTeacherType();
                } else {
                    pptFileName = null;
                }
            } else {
                pptFileName = null;

            }
        } else {//主叫
            account = intent.getStringExtra("KEY_UID");
            channelID = intent.getStringExtra("KEY_CHANNEL_ID");
            // For outgoing calls the channel id doubles as the session id.
            sessionId = channelID;
            sessionInfo = null;
            if (attendClassEntity != null) {
                pptFileName = attendClassEntity.getLesson_snotename();
                teacherSex = attendClassEntity.getTeacher_gender();
            } else {
                pptFileName = null;

            }
        }
        try {
            //首先拿到学生性别
            String _json = Lite.kvCache.read(Keys.KEY_STUDENTACCOUNT);
            if (!TextUtils.isEmpty(_json)) {
                StudentAccount _newStudentAccount = JSON.parseObject(_json, StudentAccount.class);
                if (_newStudentAccount != null) {
                    String _tmpSex = _newStudentAccount.getGender();
                    // Only "1" or "2" is copied over; any other value, an empty cache entry or a
                    // parse exception leaves studentSex at its default "1".
                    if (TextUtils.equals(_tmpSex, "1")) {
                        studentSex = "1";
                    } else if (TextUtils.equals(_tmpSex, "2")) {
                        studentSex = "2";
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public final String getTeacherSex() {
        return teacherSex;
    }

    public final String getStudentSex() {
        return studentSex;
    }
}
