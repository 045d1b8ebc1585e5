/*
 * Serializes an attend-class entity plus a channel name into a fastjson string for sending. The
 * keys are fixed: classFile takes the lesson note name, and teacherType carries the teacher gender
 * value. _require_peer_online is always 1.
 */
package com.cytetor.live.util;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.remote.entity.AttendClassEntity;

public class PacketCompat {

    public static String toSendJSON(AttendClassEntity attendClassEntity, String channelName) {
        JSONObject object = new JSONObject();
        object.put("_require_peer_online", 1);
        object.put("lessonNo", attendClassEntity.getLesson_id());
        object.put("channelName", channelName);
        object.put("classFile", attendClassEntity.getLesson_snotename());
        object.put("teacherName", attendClassEntity.getTeacher_nickname());
        object.put("teacherType", attendClassEntity.getTeacher_gender());
        object.put("teacherImgUrl", attendClassEntity.getTeacher_avatar());
        return object.toJSONString();
    }
}
