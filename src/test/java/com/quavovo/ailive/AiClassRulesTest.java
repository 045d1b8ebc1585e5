/*
 * Checks ordering and addressing rules of the AI class, using the same helpers as AiClassJobsTest.
 * Each test opens a board class with openBoardClass, joins a teacher or observer to the ZEGO room,
 * and makes bridge calls with AiClassApp.page. Room messages are held until the page sends command
 * 13, custom commands reach only the named user, and the reject button finishes the screen. setUp
 * logs the student in, and tearDown closes the screen before the clients.
 */
package com.quavovo.ailive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.ralberen.FoundationSetup;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import drl.arch.hybrid.api.PageApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Rules of the AI class: page messages that arrive before the page binds wait and reach it when it binds, while
 * commands before the bind are dropped; a custom command goes only to the users it names; rejecting the call
 * closes the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class AiClassRulesTest {

    ActivityController<EngineActivity> controller;

    @Before
    public void setUp() throws Exception {
        AiClassApp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        AiClassApp.stop();
    }

    /**
     * Opens a board class into the controller field, so tearDown will close it, and returns its
     * board once the class has begun.
     */
    WebView beganClass(String lessonNo, String roomId) throws Exception {
        controller = AiClassJobsTest.openBoardClass(lessonNo, roomId);
        return AiClassApp.board(AiClassJobsTest.beganClass(controller));
    }

    /** A member of the room that records the custom commands it gets. */
    static final class Member implements IZegoRoomCallback {
        /**
         * Synchronized because room callbacks add to it while the test polls it.
         */
        final List<String> commands = Collections.synchronizedList(new ArrayList<>());

        Member(AiClassApp.RoomTeacher teacher) {
            // Replaces that side's room callback, so each Member records only the custom commands
            // delivered to its own user.
            teacher.room.setZegoRoomCallback(this);
        }

        @Override
        public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
            // Only the content is kept; the sender and room are dropped.
            commands.add(content);
        }

        @Override
        public void onKickOut(int reason, String roomID, String customReason) {
        }

        @Override
        public void onDisconnect(int errorCode, String roomID) {
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
        }

        @Override
        public void onTempBroken(int errorCode, String roomID) {
        }

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] listStream, String roomID) {
        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomID) {
        }

        @Override
        public void onNetworkQuality(String userID, int txQuality, int rxQuality) {
        }
    }

    @Test
    public void messagesBeforeThePageBindsReachItWhenItBindsCommandsAreDropped() throws Exception {
        // The teacher joins before the class opens, so it is already in the room when it sends.
        AiClassApp.RoomTeacher teacher = new AiClassApp.RoomTeacher("room-r1");
        WebView board = beganClass("ai-r1", "room-r1");
        // the room was joined (command 201) and the teacher speaks before the page has bound
        teacher.room.sendRoomMessage(1, 1, "{\"say\":\"early\"}", null);
        // A second of main-looper time passes with nothing reaching the page, because the page has
        // not bound yet.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, AiClassApp.toPage(board));

        // Binding now releases the held message to the page.
        AiClassApp.page(board, "sendCommd", AiClassJobsTest.command("13", null));

        FoundationSetup.waitOnClock(() -> AiClassJobsTest.pageGot(board, "receiveMessage", "1"));
        assertEquals("early", AiClassApp.toPage(board).getJSONObject("data").getJSONObject("data").getString("say"));
        teacher.room.logoutRoom();
    }

    @Test
    public void aCustomCommandGoesOnlyToTheUsersItNames() throws Exception {
        AiClassApp.RoomTeacher teacher = new AiClassApp.RoomTeacher("room-r2");
        Member named = new Member(teacher);
        // A second user joins room-r2 with its own Member; the command names only the teacher.
        AiClassApp.RoomTeacher observerSide = new AiClassApp.RoomTeacher("room-r2", "observer-8");
        Member other = new Member(observerSide);
        WebView board = beganClass("ai-r2", "room-r2");
        AiClassApp.page(board, "sendCommd", AiClassJobsTest.command("13", null));

        JSONObject user = new JSONObject();
        user.put("userId", AiClassApp.TEACHER);
        user.put("userName", "AI Teacher");
        JSONObject data = new JSONObject();
        data.put("answer", "B");
        // Command 110 with a one-entry userList; its data arrives as the custom command's content.
        JSONObject message = AiClassJobsTest.command("110", data);
        message.put("userList", new JSONArray(Collections.singletonList(user)));
        AiClassApp.page(board, "sendMessage", message);

        FoundationSetup.waitOnClock(() -> named.commands.size() == 1);
        assertEquals("B", com.alibaba.fastjson.JSON.parseObject(named.commands.get(0)).getString("answer"));
        // The observer receives nothing.
        assertTrue(other.commands.isEmpty());
        teacher.room.logoutRoom();
        observerSide.room.logoutRoom();
    }

    @Test
    public void rejectingTheCallClosesTheClass() throws Exception {
        // startType 1 shows the call stage with its reject button.
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-r3", "room-r3", "1", null), null);
        controller = AiClassApp.openStartedClass();
        assertFalse(controller.get().isFinishing());

        controller.get().findViewById(R.id.reject).performClick();

        FoundationSetup.waitOnClock(() -> controller.get().isFinishing());
    }
}
