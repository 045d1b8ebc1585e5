/*
 * Runs the AI class end to end. Each test logs the student in, opens EngineActivity either through
 * PageApi.openAiRoom or through an IM signal from the teacher, and then checks the screen, the
 * board web view or the ZEGO room. The controller field holds the opened screen so that tearDown
 * can finish and destroy it before logging out; a test that opens nothing leaves it null. The
 * static helpers openBoardClass, beganClass, pageGot and command are reused by AiClassRulesTest.
 */
package com.quavovo.ailive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.io.IOUtils;


import stubserver.AiLiveRoutes;

import com.cytetor.live.activity.EngineActivity;
import com.ralberen.FoundationSetup;
import com.ralberen.core.util.HomeCompat;
import com.quavovo.tim.ChatApp;
import com.tencent.imsdk.TIMManager;

import drl.arch.hybrid.api.PageApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The AI class: page.openAiRoom and an ai-begin IM message each open EngineActivity with AiLivePresenter;
 * the course media downloads and is served to the board; the ailive bridge's commands reach the routes and their
 * answers reach the page; ai-end closes the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class AiClassJobsTest {

    /**
     * Set by each test that opens a class. tearDown closes it before AiClassApp.stop, so no
     * activity outlives the clients it uses.
     */
    ActivityController<EngineActivity> controller;

    @Before
    public void setUp() throws Exception {
        AiClassApp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // finish marks the activity as finishing before the lifecycle is walked down from
            // resumed to destroyed.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        AiClassApp.stop();
    }

    @Test
    public void openAiRoomOpensTheAiClass() throws Exception {
        // startType 1, with no media URL.
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-1", "room-1", "1", null), null);

        controller = AiClassApp.openStartedClass();
        EngineActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.ailve_home_layout));
        // startType 1: the call stage rings and offers accept and reject
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callee_ack_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accept).getVisibility());
    }

    @Test
    public void anAiBeginMessageOpensTheAiClass() throws Exception {
        // Returns the IM manager for the teacher account, which signal then sends from.
        TIMManager teacher = ChatApp.teacher(AiClassApp.TEACHER);
        // the home screen is up (HomeActivity sets this)
        HomeCompat.setHome(true);

        AiClassApp.signal(teacher, "ai-begin", AiClassApp.lesson("ai-2", "room-2", "1", null));
        // peekNextStartedActivity leaves the intent queued, so openStartedClass can still take it
        // afterwards.
        FoundationSetup.waitFor(() -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        controller = AiClassApp.openStartedClass();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.callee_ack_layout).getVisibility());
        // the spare route now leads to the teacher
        assertEquals(AiClassApp.TEACHER, AiClassApp.rtm().getDataRouteToAccount());
    }

    @Test
    public void aiEndClosesTheClass() throws Exception {
        TIMManager teacher = ChatApp.teacher(AiClassApp.TEACHER);
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-5", "room-5", "1", null), null);
        controller = AiClassApp.openStartedClass();
        assertTrue(!controller.get().isFinishing());

        // ai-end carries no data; the test then waits for the screen to finish.
        AiClassApp.signal(teacher, "ai-end", null);

        FoundationSetup.waitFor(() -> controller.get().isFinishing());
    }

    /**
     * The bytes served as the board's single page. Only their equality with what the board gets
     * back is checked.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 7, 7};

    /** Opens, as page.openAiRoom does, the started AI class of a lesson whose media is one board page. */
    static ActivityController<EngineActivity> openBoardClass(String lessonNo, String roomId) throws Exception {
        // addMedia returns the download URL that the lesson data carries. Every board class uses
        // startType 3.
        String media = AiLiveRoutes.addMedia(lessonNo, "page.png", PNG);
        PageApi.openAiRoom(null, AiClassApp.lesson(lessonNo, roomId, "3", media), null);
        return AiClassApp.openStartedClass();
    }

    /**
     * Waits on the test clock until the session layout is visible, which these tests treat as the
     * class having begun.
     */
    static EngineActivity beganClass(ActivityController<EngineActivity> controller) throws Exception {
        EngineActivity activity = controller.get();
        FoundationSetup.waitOnClock(() -> activity.findViewById(R.id.session_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    static boolean pageGot(WebView board, String handler, String type) {
        // Only the last load is examined, so a later message to the page hides an earlier one.
        // That is why callers poll until the message they want is the last one.
        JSONObject message = AiClassApp.toPage(board);
        return message != null && handler.equals(message.getString("handlerName"))
                && type.equals(message.getJSONObject("data").getString("type"));
    }

    /**
     * Builds an ordered {type, data} bridge command; data may be null.
     */
    static JSONObject command(String type, JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        return o;
    }

    @Test
    public void theCourseMediaDownloadsAndIsServedToTheBoard() throws Exception {
        AiLiveRoutes.addMedia("ai-3", "page.png", PNG);
        // Lesson ai-3 gets two files, and the lesson data carries the URL returned for the second
        // one.
        String media = AiLiveRoutes.addMedia("ai-3", "sound-25.mp3", new byte[]{(byte) 0xFF, (byte) 0xFB, 1});
        PageApi.openAiRoom(null, AiClassApp.lesson("ai-3", "room-3", "2", media), null);
        controller = AiClassApp.openStartedClass();

        // startType 2: the download starts at once; when it completes the class begins on the board
        EngineActivity activity = beganClass(controller);
        // The download panel is hidden once the session shows.
        assertEquals(View.GONE, activity.findViewById(R.id.start_download_layout).getVisibility());

        WebView board = AiClassApp.board(activity);
        // A GET to the media host for page.png is answered from the downloaded files, with the
        // image/png type and the same bytes.
        WebResourceResponse served = shadowOf(board).getWebViewClient().shouldInterceptRequest(board,
                FoundationSetup.request("GET", "https://ai-media.service.example/ai/lesson/ai-3/files/page.png"));
        assertEquals("image/png", served.getMimeType());
        assertArrayEquals(PNG, IOUtils.toByteArray(served.getData()));
    }

    @Test
    public void theBridgeCommandsReachTheRoutesAndTheAnswersReachThePage() throws Exception {
        // The teacher joins room-4 before the student's class opens there.
        AiClassApp.RoomTeacher teacher = new AiClassApp.RoomTeacher("room-4");
        controller = openBoardClass("ai-4", "room-4");
        WebView board = AiClassApp.board(beganClass(controller));

        // the page binds (command 13), then sends a room message
        AiClassApp.page(board, "sendCommd", command("13", null));
        // The student's message goes to the room, and the teacher receives it with category 1 and
        // the same JSON text.
        JSONObject hello = new JSONObject();
        hello.put("text", "hello");
        AiClassApp.page(board, "sendMessage", command("1", hello));
        FoundationSetup.waitOnClock(() -> teacher.received.size() == 1);
        assertEquals(1, teacher.received.get(0).messageCategory);
        assertEquals("hello", JSON.parseObject(teacher.received.get(0).content).getString("text"));

        // a room message of the teacher reaches the page
        teacher.room.sendRoomMessage(1, 2, "{\"say\":\"hi\"}", null);
        // The teacher's message reaches the page as receiveMessage of type 2, with the sender's id
        // and the parsed JSON under data.
        FoundationSetup.waitOnClock(() -> pageGot(board, "receiveMessage", "2"));
        JSONObject got = AiClassApp.toPage(board).getJSONObject("data");
        assertEquals(AiClassApp.TEACHER, got.getString("fromUserID"));
        assertEquals("hi", got.getJSONObject("data").getString("say"));

        // an effect: the svga plays, and its end goes back to the page with the media id
        JSONObject svga = new JSONObject();
        // The effect URL is relative; the answer only has to carry the mediaId back.
        svga.put("url", "svga/excellent.svga");
        svga.put("mediaId", "m-1");
        AiClassApp.page(board, "sendCommd", command("40", svga));
        FoundationSetup.waitOnClock(() -> pageGot(board, "receiveCommand", "41"));
        assertEquals("m-1", AiClassApp.toPage(board).getJSONObject("data").getJSONObject("data").getString("mediaId"));
        // the page closes a playing svga itself (command 41): it closes at once
        svga.put("mediaId", "m-2");
        // A second effect, which the page closes right after starting it. Each idle runs the
        // posted work, so the answer is already the last load when it is checked.
        AiClassApp.page(board, "sendCommd", command("40", svga));
        shadowOf(Looper.getMainLooper()).idle();
        AiClassApp.page(board, "sendCommd", command("41", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageGot(board, "receiveCommand", "41"));
        assertEquals("m-2", AiClassApp.toPage(board).getJSONObject("data").getJSONObject("data").getString("mediaId"));

        // Logging out keeps the teacher from remaining in the ZEGO room once the test ends.
        teacher.room.logoutRoom();
    }

    @Test
    public void anEffectClosedBeforeItHasLoadedStillAnswersThePage() throws Exception {
        controller = openBoardClass("ai-6", "room-6");
        WebView board = AiClassApp.board(beganClass(controller));
        AiClassApp.page(board, "sendCommd", command("13", null));
        JSONObject svga = new JSONObject();
        svga.put("url", "svga/nicetry.svga");
        svga.put("mediaId", "m-3");
        // Start and close are sent back to back with no idle between them, so the close arrives
        // before the effect has loaded. The page must still get its 41 answer.
        AiClassApp.page(board, "sendCommd", command("40", svga));
        AiClassApp.page(board, "sendCommd", command("41", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageGot(board, "receiveCommand", "41"));
    }

    @Test
    public void aVideoThatCannotPlayClosesAndTellsThePage() throws Exception {
        controller = openBoardClass("ai-7", "room-7");
        WebView board = AiClassApp.board(beganClass(controller));
        AiClassApp.page(board, "sendCommd", command("13", null));
        JSONObject video = new JSONObject();
        // A file URL with nothing behind it, so the video cannot play.
        video.put("url", "file:///sdcard/ai-7/gone.mp4");
        AiClassApp.page(board, "sendCommd", command("37", video));
        // Command 37 starts the video; the test waits for a 38 to reach the page.
        FoundationSetup.waitOnClock(() -> pageGot(board, "receiveCommand", "38"));
    }
}
