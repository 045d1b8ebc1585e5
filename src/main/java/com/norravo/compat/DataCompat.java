/*
 * Builds the JSON string sent to a peer to announce a lesson. It copies the lesson id, lesson file
 * and teacher's name, gender and avatar from the class entity, and adds the given channel name.
 */
package com.norravo.compat;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.entity.AttendClassEntity;

/**
 * 音视频数据转换类
 */

public class DataCompat {
    public static String toSendJSON(AttendClassEntity _entity, String channelName) {
        JSONObject _json = new JSONObject();
        // This flag is always written as 1, whatever is in the entity.
        _json.put("_require_peer_online", 1);
        _json.put("lessonNo", _entity.getLesson_id());
        _json.put("channelName", channelName);
        _json.put("classFile", _entity.getLesson_snotename());
        _json.put("teacherName", _entity.getTeacher_nickname());
        _json.put("teacherType", _entity.getTeacher_gender());
        _json.put("teacherImgUrl", _entity.getTeacher_avatar());

        return _json.toJSONString();
    }
}
