/*
 * Holds static, process-wide chat settings and opens chat screens. It stores avatar URIs and
 * default avatar resources per account, a single global avatar URI and resource, a teacher
 * resource, a session listener, and forward and revoke filters. The filters ignore nothing until
 * they are replaced. init must be called first, because startChatting passes the activity class it
 * stored to BaseMessageActivity.start.
 */
package com.chat.kit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.chat.kit.custom.DefalutP2PSessionCustomization;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.SessionCustomization;
import com.chat.kit.session.SessionEventListener;
import com.chat.kit.session.activity.BaseMessageActivity;
import com.chat.kit.session.module.MsgForwardFilter;
import com.chat.kit.session.module.MsgRevokeFilter;
import com.ralberen.kernel.account.AccountCompat;

import java.util.HashMap;
import java.util.Map;

public class ChatKit {


    /**
     * The chat screen, given by init (the old-version P2PMessageActivity is not built).
     */
    private static Class<? extends Activity> mChatActivity;
    private static SessionEventListener sessionListener;

    /**
     * Avatar URIs per account; looking up an account that was never set returns null.
     */
    private static Map<String,Uri> avatorMapUri = new HashMap<>();
    private static Map<String,Integer> avatorDefaultMapUri = new HashMap<>();

    public static void setUserAvatorDefault(String account,int avatorRes){
        avatorDefaultMapUri.put(account,avatorRes);
    }

    public static void setUserAvator(String account,Uri avatorUri){
        avatorMapUri.put(account,avatorUri);
    }

    public static Uri getUserAvator(String account){
        return avatorMapUri.get(account);
    }

    /**
     * Returns Integer rather than int, so an account with no default resource yields null.
     */
    public static Integer getUserAvatorDefault(String account){
        return avatorDefaultMapUri.get(account);
    }


    /**
     * Until this is called, mChatActivity is null, and that null is what startChatting passes on.
     */
    public static void init(Class<? extends Activity> chatActivity) {
        mChatActivity = chatActivity;
    }

    public static String getAccount() {
        return AccountCompat.getAccount();
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener sessionListener) {
        ChatKit.sessionListener = sessionListener;
    }


    /**
     * The default filter returns false for every message, so no message is ignored for forwarding
     * until a filter is set.
     */
    private static MsgForwardFilter msgForwardFilter = new MsgForwardFilter() { // 消息转发过滤器
        public boolean shouldIgnore(IMMessage message) { return false; }
    };
    public static void setMsgForwardFilter(MsgForwardFilter msgForwardFilter) {
        ChatKit.msgForwardFilter = msgForwardFilter;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }
    /**
     * The default returns false for every message, so nothing is excluded from revoke until
     * replaced.
     */
    private static MsgRevokeFilter msgRevokeFilter = new MsgRevokeFilter() { // 消息撤回过滤器
        public boolean shouldIgnore(IMMessage message) { return false; }
    };
    public static void setMsgRevokeFilter(MsgRevokeFilter msgRevokeFilter) {
        ChatKit.msgRevokeFilter = msgRevokeFilter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void startP2PSession(Context context, String account) {
        // Defaults to no anchor message, scrolling to unread, and a count of 1.
        startP2PSession(context, account, null,true,1);
    }
    public static void startP2PSession(Context context, String account, IMMessage anchor, boolean scrollToUnread, int count) {
        // Every call builds a new DefalutP2PSessionCustomization and fixes the session type to
        // P2P.
        startChatting(context, account, SessionTypeEnum.P2P, new DefalutP2PSessionCustomization(),anchor, scrollToUnread, count);
    }

    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor, boolean scrollToUnread, int count) {
        // Only the P2P type opens a screen; Team and any other type return without doing anything.
        if (sessionType == SessionTypeEnum.P2P) {
            BaseMessageActivity.start(context, account, customization, anchor, scrollToUnread,count,mChatActivity);
        } else if (sessionType == SessionTypeEnum.Team) {
        }
    }

    /**
     * A single global avatar, separate from the per-account map in avatorMapUri.
     */
    private static Uri avatorUri;

    public static Uri getAvatorUri() {
        return avatorUri;
    }

    public static void setAvatorUri(Uri avatorUri) {
        ChatKit.avatorUri = avatorUri;
    }

    private static int avatorRes;
    public static int getAvatorRes() {
        return avatorRes;
    }

    public static void setAvatorRes(int avatorRes) {
        ChatKit.avatorRes = avatorRes;
    }

    private static int teacherRes;
    public static int getTeacherRes() {
        return teacherRes;
    }

    public static void setTeacherRes(int teacherRes) {
        ChatKit.teacherRes = teacherRes;
    }
}
