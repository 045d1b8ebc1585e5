/*
 * Shared helpers for the AI class tests, used in a fixed order. start logs the student in, lesson
 * builds the data that opens a class, and openStartedClass builds the EngineActivity that the
 * start asked for. board, page and toPage then talk to that screen's board web view through the JS
 * bridge. RoomTeacher joins the same ZEGO room as another user, and signal sends IM messages from
 * the teacher's client. stop must run after every test, since the IM and RTM clients live for the
 * whole process and would otherwise carry over.
 */
package com.quavovo.ailive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.quavovo.ailive.engine.impl.SDKContextExImpl;
import com.quavovo.ailive.presenter.AiLivePresenter;
import com.quavovo.tim.ChatApp;
import com.ralberen.FoundationSetup;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * The app as the AI class tests need it: the app's start, the student logged in against the stand-in server and the
 * clients started as after a login (ClientCompat.startClient: RTM, IM with the RTM client as spare listener, the AI
 * class link); the AI teacher's side in the ZEGO room (its IM client is ChatApp.teacher).
 */
final class AiClassApp {

    /**
     * These constants tie the sides together: the lesson data, RoomTeacher and signal all use
     * them, so every party meets in one room and one conversation.
     */
    static final String STUDENT = "13800008000";
    static final String TEACHER = "ai-teacher-8";
    static final long ZEGO_APP_ID = 3344;

    private AiClassApp() {
    }

    static void start() throws Exception {
        FoundationSetup.startLoggedIn(STUDENT);
    }

    /** Logs out (IM, RTM, account); the process-wide clients are dropped so that the next test starts them anew. */
    static void stop() throws Exception {
        ChatApp.stop();
        // The RTM client is held in a private static field named instance; setting that field to
        // null through reflection is how the client is dropped.
        java.lang.reflect.Field instance = IRtmClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The ZEGO app sign as the lesson data carries it: base64 of "0x..,<32 bytes>,0x..". */
    static String sign() {
        // Worked example: the string starts with "0x00", then i=0 appends ",0x1" and i=31 appends
        // ",0x20", because toHexString adds no padding, and it ends with ",0x00". That makes 34
        // comma-separated entries.
        StringBuilder sb = new StringBuilder("0x00");
        for (int i = 0; i < 32; i++) {
            sb.append(",0x").append(Integer.toHexString(i + 1));
        }
        sb.append(",0x00");
        // NO_WRAP keeps the base64 text free of line breaks inside the JSON value.
        return Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
    }

    /** The AI lesson data (CallLiveResult + AiLiveResult fields) that the page or the IM message hands over. */
    static String lesson(String lessonNo, String roomId, String startType, String downloadUrl) {
        // The true flag keeps insertion order, so the JSON lists the fields in the order they are
        // put.
        JSONObject o = new JSONObject(true);
        o.put("lessonNo", lessonNo);
        o.put("roomId", roomId);
        // The room id is also the channel name, and the teacher appears under both the teacher
        // fields and the acount fields.
        o.put("channelName", roomId);
        o.put("teacherAccount", TEACHER);
        o.put("teacherName", "AI Teacher");
        o.put("acount", TEACHER);
        o.put("acountName", "AI Teacher");
        o.put("acountTid", "t8");
        o.put("paintUrl", "https://sedu.service.example/ai/board/index.html");
        o.put("downloadUrl", downloadUrl);
        o.put("startType", startType);
        // The app id travels as a string here, while RoomTeacher passes the same number as a long.
        o.put("zegoAppid", String.valueOf(ZEGO_APP_ID));
        o.put("zegoAppSign", sign());
        return o.toJSONString();
    }

    /** The screen that the last start asked for, created (and shown) as Android would. */
    static ActivityController<EngineActivity> openStartedClass() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so each started class can be
        // opened only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EngineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AiLivePresenter.class.getName(), intent.getStringExtra(EngineActivity.KEY_PRESENTER));
        return Robolectric.buildActivity(EngineActivity.class, intent).setup();
    }

    /** The web view of the board stage. */
    static WebView board(EngineActivity activity) {
        // The board web view is taken to be the first child of its layout.
        ViewGroup layout = activity.findViewById(R.id.ailive_webview_layout);
        return (WebView) layout.getChildAt(0);
    }

    /** A call of the page through the JS bridge (QuickHybridJSBridge://ailive:port/method?json). */
    static void page(WebView board, String method, JSONObject params) throws Exception {
        // The JSON is URL-encoded into the query. Handing the URL to the client's
        // shouldOverrideUrlLoading delivers it the same way a page load of that URL would.
        String url = "QuickHybridJSBridge://ailive:7/" + method + "?" + URLEncoder.encode(params.toJSONString(), "UTF-8");
        shadowOf(board).getWebViewClient().shouldOverrideUrlLoading(board, url);
    }

    /** The last message the app handed to the page ({handlerName, data} or a callback answer), or null. */
    static JSONObject toPage(WebView board) {
        String js = shadowOf(board).getLastLoadedUrl();
        // Only a javascript: call to _handleMessageFromNative counts; any other last load, or none
        // at all, gives null.
        if (js == null || !js.startsWith("javascript:JSBridge._handleMessageFromNative(")) {
            return null;
        }
        // The argument is cut between the first '(' and the last ')', so a payload that contains
        // its own parentheses still parses whole.
        return JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The AI teacher's side of the class in the ZEGO room: it logs in and publishes its stream. */
    static final class RoomTeacher implements IZegoIMCallback {
        final ZegoLiveRoom room;
        /**
         * Synchronized because room callbacks add to it while the test polls its size.
         */
        final List<ZegoRoomMessage> received = Collections.synchronizedList(new ArrayList<>());

        RoomTeacher(String roomId) {
            this(roomId, TEACHER);
        }

        RoomTeacher(String roomId, String user) {
            // Context and user are set on the class before the room object is created and
            // initialized.
            ZegoLiveRoom.setSDKContext(new SDKContextExImpl());
            ZegoLiveRoom.setUser(user, user);
            room = new ZegoLiveRoom();
            room.initSDK(ZEGO_APP_ID, new byte[32], code -> { });
            room.setZegoIMCallback(this);
            // The main looper is idled between init and login, so work posted by init runs first.
            // The results of init and login are ignored.
            shadowOf(Looper.getMainLooper()).idle();
            room.loginRoom(roomId, 1, (code, streams) -> { });
            // Stream ids are "stream-" plus the user, so two sides in one room publish distinct
            // streams.
            room.startPublishing("stream-" + user, "ai", 0);
        }

        @Override
        public void onUserUpdate(ZegoUserState[] listUser, int updateType) {
        }

        @Override
        public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] listMsg) {
            Collections.addAll(received, listMsg);
        }

        @Override
        public void onUpdateOnlineCount(String roomID, int onlineCount) {
        }

        @Override
        public void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] listMsg) {
        }
    }

    /** A spare-route signal (SpareResult JSON) from the teacher's IM client to the student, online only. */
    static void signal(TIMManager teacher, String type, String data) {
        // The payload is a {type, data} JSON with keys in order; data may be null, as the ai-end
        // signal sends it.
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(o.toJSONString().getBytes());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // The message goes as an online-only C2C message to the student, with no send callback.
        teacher.getConversation(TIMConversationType.C2C, STUDENT).sendOnlineMessage(message, null);
    }

    static IRtmClient rtm() {
        return IRtmClient.getInstance();
    }
}
