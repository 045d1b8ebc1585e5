/*
 * Turns a fastjson object that holds a "count" and numbered entries "msg_1" through "msg_<count>"
 * into a list of ConfirmMessage, in key order.
 */
package com.cytetor.core.util;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.ConfirmMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageCompat {
    public static List<ConfirmMessage> parseJSON(JSONObject _json) {
        int _count = 0;
        // A missing count leaves 0, and a zero or negative count gives an empty list; the JSON
        // object itself must be non-null.
        if (_json.containsKey("count")) {
            _count = _json.getIntValue("count");
        }
        List<ConfirmMessage> _list = new ArrayList<>();
        if(_count > 0) {

            for (int i = 1; i <= _count; i++) {
                JSONObject _itemJSON = _json.getJSONObject(formatMsgKey(i));
                // Absent keys, and entries that convert to null, are skipped, so the list can be
                // shorter than count.
                if (_itemJSON != null) {
                    ConfirmMessage _newConfirmTypeData = _itemJSON.toJavaObject(ConfirmMessage.class);
                    if(_newConfirmTypeData != null) {
                        _list.add(_newConfirmTypeData);
                    }
                }
            }
        }
        return _list;
    }

    /**
     * Indexes start at 1, so index 3 gives "msg_3".
     */
    private static final String formatMsgKey(int index) {
        StringBuffer _buf = new StringBuffer();
        _buf.append("msg_");
        _buf.append(index);
        return _buf.toString();
    }
}
