package com.chat.kit.session;

import android.content.Context;

import com.chat.kit.msg.IMMessage;

/**
 * ClassName SessionEventListener:[会话页面中关于消息内一些控件的点击响应事件]
 */
public interface SessionEventListener {

    // 点击头像回调
    void onAvatarClicked(Context context, IMMessage message);

    // 长按头像回调
    void onAvatarLongClicked(Context context, IMMessage message);

}
