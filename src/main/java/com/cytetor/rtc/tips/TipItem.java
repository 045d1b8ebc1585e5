/*
 * Holds one tip's text, action name, JSON payload and color. build copies the values in and parses
 * the color string only when it is non-empty, so an empty or null color leaves color at 0.
 */
package com.cytetor.rtc.tips;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class TipItem {

    public int     color = 0;
    public String  body;
    public String  action;
    public JSONObject data;


    public static TipItem build(String body , String action , JSONObject data , String color ){
        TipItem item = new TipItem();
        item.body = body;
        item.action = action;
        item.data = data;
        if( !TextUtils.isEmpty(color) ){
            item.color = Color.parseColor(color);
        }

        return item;
    }
}
