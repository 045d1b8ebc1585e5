package com.chat.kit.session;

import com.chat.kit.session.actions.BaseAction;

import java.io.Serializable;
import java.util.List;

/**
 * Per-session options of a chat screen, passed in its arguments.
 */
public class SessionCustomization implements Serializable {

    // 聊天背景: file://, /android_asset/... or android.resource:// uri
    public String backgroundUri;

    // 聊天背景色, used when there is no backgroundUri
    public int backgroundColor;

    // 加号面板中追加的操作
    public List<BaseAction> actions;
}
