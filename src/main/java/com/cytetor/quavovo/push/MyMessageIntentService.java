/*
 * Receives callbacks from the Aliyun push SDK for notifications and messages. Every handler logs
 * what arrived, and only a tapped notification changes app state. onNotificationOpened reads the
 * "msg" key from the JSON extra string and sets the home tab through HomeCompat, mapping "1"
 * through "5" to indexes 0 through 4. PushKit registers this class as the SDK's intent service
 * before it registers the device.
 */
package com.cytetor.quavovo.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.ralberen.core.util.HomeCompat;

import java.util.Map;

/**
 * Each override handles one SDK callback and returns; the class keeps no state between calls.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    private static final String REC_TAG = "MyMessageIntentService";

    /**
     * 通知回调
     *
     * @param context Context
     * @param title   标题
     * @param summary 内容
     * @param extraMap 回调参数
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    /**
     * 推送消息回调
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 无跳转通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // The extras arrive here as a raw string and are only logged.
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 处理推送通知的点击事件。根据extraMap中的msg值设置首页的标签
     *
     * @param context 上下文变量.
     * @param title 推送通知的标题
     * @param summary 推送通知的正文
     * @param extraMap 推送通知的扩展键值对(JSON)
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        // Null or empty extras skip parsing, so the home tab stays as it was.
        if (!TextUtils.isEmpty(extraMap)) {

            JSONObject _json = JSON.parseObject(extraMap);
            if (_json != null) {
                // A missing msg key gives null, which matches no branch below.
                String _msg = _json.getString("msg");
                // For example, msg "3" selects home index 2.
                if (TextUtils.equals(_msg, "1")) {
                    HomeCompat.setHomeIndex(0);
                } else if (TextUtils.equals(_msg, "2")) {
                    HomeCompat.setHomeIndex(1);
                } else if (TextUtils.equals(_msg, "3")) {
                    HomeCompat.setHomeIndex(2);
                } else if (TextUtils.equals(_msg, "4")) {
                    HomeCompat.setHomeIndex(3);
                } else if (TextUtils.equals(_msg, "5")) {
                    HomeCompat.setHomeIndex(4);
                } else if (TextUtils.equals(_msg, "6")) {

                }
            }
        }



    }


    /**
     * 当前推送通知删除回调，即清除指定的推送通知的回调
     *
     * @param context Context
     * @param messageId 被删除通知的消息id
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
    /**
     * 应用内消息收到回调
     *
     * @param context         Context
     * @param title           标题
     * @param summary         内容
     * @param extraMap        回调参数
     * @param openType        打开方式
     * @param openActivity    用户自定义的Activity
     * @param openUrl         跳转的Url
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap
                + " : " + openType + " : " + openActivity + " : " + openUrl);
    }
}
