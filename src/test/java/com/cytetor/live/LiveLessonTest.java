/*
 * Drives one student device through a teacher's call in each test. setUp starts the app and a
 * scripted teacher, ring has the teacher call and builds the lesson activity from the intent the
 * app started, and then accept, a refusal, or the teacher's cancel or hang-up moves the call on.
 * The whiteboard's bridge is driven by handing bridge URLs straight to the WebView client. What
 * reached the server is read from the stub routes' shared collections of calls, draws, uploads and
 * events. Tests that accept the call end with hangUpByTeacher, which also runs the activity's
 * teardown.
 */
package com.cytetor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.presenter.LivePresenter;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.quavovo.tim.session.fragment.TMessageDialogFragment;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.common.util.storage.StorageUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.rtm.IRtmClient;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.FoundationRoutes;
import stubserver.LiveRoutes;

/**
 * A teacher calls the logged-in student over RTM; the lesson screen opens with its presenter, the
 * call is accepted, refused or cancelled by the teacher, the whiteboard and chat work in the lesson, the card and
 * call records reach the server, and the lesson's screen recording is written and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class LiveLessonTest {

    /**
     * The logged-in RTM account, read in setUp after the app has started; the teacher's calls,
     * cancels and hang-ups are addressed to it.
     */
    private String student;
    /**
     * A new teacher is made for each test; tearDown logs it out before the app is stopped.
     */
    private LiveApp.Teacher teacher;

    @Before
    public void setUp() throws Exception {
        // The app must be started before the next line reads the student's account from the RTM
        // client.
        LiveApp.start();
        student = IRtmClient.getInstance().getAccount();
        teacher = new LiveApp.Teacher("t1001");
    }

    @After
    public void tearDown() throws Exception {
        // The teacher is logged out before the app stops, the reverse of the order in setUp.
        teacher.logout();
        LiveApp.stop();
    }

    /**
     * The lesson id is "L-" plus the channel, so ring("room-1", false) calls with lesson
     * "L-room-1", and record is passed on to the teacher's call. The started intent must name
     * EngineActivity and carry LivePresenter's class name as its presenter. setup() then runs
     * create, start and resume on an activity built from that intent.
     */
    private ActivityController<EngineActivity> ring(String channel, boolean record) throws Exception {
        teacher.call(student, channel, "L-" + channel, record);
        Intent intent = LiveApp.nextStartedActivity();
        assertEquals(EngineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LivePresenter.class.getName(), intent.getStringExtra(EngineActivity.KEY_PRESENTER));
        return Robolectric.buildActivity(EngineActivity.class, intent).setup();
    }

    private void accept(Activity activity) throws Exception {
        activity.findViewById(R.id.accept).performClick();
        // The accept counts as done only when three things hold: the teacher has seen the
        // acceptance, the teacher has seen the student join, and the static RTS connected flag is
        // set.
        FoundationSetup.waitOnClock(() -> teacher.events.contains("accepted") && teacher.events.contains("member joined " + student)
                && EngineActivity.isRTS_CONNECTED());
    }

    private void hangUpByTeacher(ActivityController<EngineActivity> lesson) throws Exception {
        teacher.hangUp(student);
        // The hang-up only marks the activity as finishing; pause, stop and destroy are then run
        // by hand, because Robolectric does not drive the lifecycle on after finish().
        FoundationSetup.waitOnClock(lesson.get()::isFinishing);
        lesson.pause().stop().destroy();
    }

    private static WebView whiteboard(Activity activity) {
        ViewGroup panel = activity.findViewById(R.id.web_view_rtc_panel);
        // The WebView is expected as the panel's first child; the cast fails if another view sits
        // there.
        return (WebView) panel.getChildAt(0);
    }

    private static void pageCalls(WebView webView, String method, JSONObject args) {
        // Builds the URL a page would load to call the bridge: the livertc target, the method as
        // the path, and the arguments as percent-encoded JSON after "?". Handing it to the WebView
        // client's shouldOverrideUrlLoading runs the same handling without loading a page.
        String url = "QuickHybridJSBridge://livertc:7/" + method + "?" + Uri.encode(args.toJSONString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theTeachersCallOpensTheLessonAndTheStudentAcceptsIt() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-1", false);

        accept(lesson.get());

        // After the accept, the RTM client's channel is the one the teacher called on.
        assertEquals("room-1", IRtmClient.getInstance().getChannelID());
        assertFalse(lesson.get().isFinishing());
        hangUpByTeacher(lesson);
    }

    @Test
    public void theStudentRefusesTheCall() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-2", false);

        lesson.get().findViewById(R.id.reject).performClick();

        // The lesson finishes on the student's refusal, so the teardown below follows without a
        // hang-up.
        FoundationSetup.waitOnClock(() -> teacher.events.contains("refused"));
        assertTrue(lesson.get().isFinishing());
        lesson.pause().stop().destroy();
    }

    @Test
    public void theStudentsRefusalIsRecordedAsTheStudents() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-8", false);

        lesson.get().findViewById(R.id.reject).performClick();

        String uid = AccountCompat.getAccountUid();
        // acts joins the act codes into one string, so contains matches a substring; waiting here
        // means the findFirst below has a record to find.
        FoundationSetup.waitOnClock(() -> acts(uid, "L-room-8").contains("23"));
        JSONObject refusal = LiveRoutes.CALLS.get(uid).stream()
                .filter(c -> "L-room-8".equals(c.getString("lession_id")) && "23".equals(c.getString("act"))).findFirst().get();
        // Besides its act "23", the refusal record for this lesson must carry identity "1".
        assertEquals("1", refusal.getString("identity"));
        lesson.pause().stop().destroy();
    }

    @Test
    public void theTeacherCancelsTheCall() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-3", false);

        // The cancel comes before the student answers, so accept is never called in this test.
        teacher.cancel(student);

        FoundationSetup.waitOnClock(() -> teacher.events.contains("canceled") && lesson.get().isFinishing());
        // After the cancel, the static RTS flag is clear.
        assertFalse(EngineActivity.isRTS_CONNECTED());
        lesson.pause().stop().destroy();
    }

    @Test
    public void aLessonWhoseClassFileHasNoExtensionOpens() throws Exception {
        // ring is not used here, because the call data must be edited before the activity is built
        // from the intent.
        teacher.call(student, "room-8", "L-room-8", false);
        Intent intent = LiveApp.nextStartedActivity();
        // the lesson's class file has no extension, while its host name has dots
        RTSDataImpl call = (RTSDataImpl) intent.getSerializableExtra(EngineActivity.KEY_RTS_DATA);
        // Drops the ".pdf" ending from the class file path inside the call's extra string.
        call.setExtra(call.getExtra().replace("/ppt/unit1.pdf", "/ppt/unit1"));
        // The edited call is put back under the same key, so the activity reads the changed extra.
        intent.putExtra(EngineActivity.KEY_RTS_DATA, call);
        ActivityController<EngineActivity> lesson = Robolectric.buildActivity(EngineActivity.class, intent).setup();

        // The test passes if the lesson reaches the connected state and can be hung up.
        accept(lesson.get());
        hangUpByTeacher(lesson);
    }

    @Test
    public void theWhiteboardLoadsAndItsBridgeRelaysTheLessonMessages() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-4", false);
        accept(lesson.get());
        WebView board = whiteboard(lesson.get());
        // The board page is loaded with this lesson's id as its first query parameter, with more
        // parameters after the "&".
        assertTrue(shadowOf(board).getLastLoadedUrl().startsWith("https://board.service.example/board.html?lesson=L-room-4&"));

        JSONObject bind = new JSONObject();
        // Type "3" with a receiveMessage name binds the page's callback. A channel message from
        // the teacher must then reach the page as a loaded URL that carries both the message and
        // that callback name.
        bind.put("type", "3");
        bind.put("receiveMessage", "onLessonMessage");
        pageCalls(board, "sendMessage", bind);
        teacher.sendToChannel("room-4", "next-page");
        FoundationSetup.waitOnClock(() -> shadowOf(board).getLastLoadedUrl().contains("next-page"));
        assertTrue(shadowOf(board).getLastLoadedUrl().contains("onLessonMessage"));

        JSONObject draw = new JSONObject();
        // Type "1" sends the data to the channel, where the teacher sees it prefixed with the
        // student's account and ": ".
        draw.put("type", "1");
        draw.put("account", "room-4");
        draw.put("data", "line 1,2 3,4");
        pageCalls(board, "sendMessage", draw);
        FoundationSetup.waitOnClock(() -> teacher.channelMessages.contains(student + ": line 1,2 3,4"));
        hangUpByTeacher(lesson);
    }

    @Test
    public void theBoardIsToldWhenTheVideoFallsBackToAudioAndRecovers() throws Exception {
        // The stub server's config map for this app and namespace is edited, and startAsyn fetches
        // the config again. The wait holds once the app reads "web" for the key; "app" is the
        // value passed for when the key is absent.
        Map<String, String> keys = FoundationRoutes.config("com.cytetor.quavovo", "application");
        keys.put("rtc_video_dynamic", "web");
        ConfigManager.getInstance().startAsyn();
        FoundationSetup.waitOnClock(() -> "web".equals(ApolloCompat.readConf("rtc_video_dynamic", "app")));
        teacher.call(student, "room-9", "L-room-9", false);
        Intent intent = LiveApp.nextStartedActivity();
        RTSDataImpl call = (RTSDataImpl) intent.getSerializableExtra(EngineActivity.KEY_RTS_DATA);
        JSONObject extra = JSONObject.parseObject(call.getExtra());
        // The extra is parsed as JSON and its callType set before the activity is built, the same
        // edit-and-put-back path as in the extension test.
        extra.put("callType", "WEBRTC_VIDEO");
        call.setExtra(extra.toJSONString());
        intent.putExtra(EngineActivity.KEY_RTS_DATA, call);
        ActivityController<EngineActivity> lesson = Robolectric.buildActivity(EngineActivity.class, intent).setup();
        accept(lesson.get());
        WebView board = whiteboard(lesson.get());
        // The board calls the bridge's bingProxy method with empty arguments before the fallback
        // events are fired.
        pageCalls(board, "bingProxy", new JSONObject());

        // The RTC SDK reports that the student's own video fell back to audio, then that it recovered.
        Field instance = RtcEngine.class.getDeclaredField("sInstance");
        Field handler = RtcEngine.class.getDeclaredField("handler");
        instance.setAccessible(true);
        handler.setAccessible(true);
        IRtcEngineEventHandler events = (IRtcEngineEventHandler) handler.get(instance.get(null));
        // true is the fallback to audio and false the recovery; each must reach the board as a
        // loaded URL carrying videoToAudio or audioToVideo.
        events.onLocalPublishFallbackToAudioOnly(true);
        FoundationSetup.waitOnClock(() -> shadowOf(board).getLastLoadedUrl().contains("videoToAudio"));
        events.onLocalPublishFallbackToAudioOnly(false);
        FoundationSetup.waitOnClock(() -> shadowOf(board).getLastLoadedUrl().contains("audioToVideo"));
        hangUpByTeacher(lesson);
    }

    @Test
    public void theChatDialogOpensInTheLesson() throws Exception {
        ActivityController<EngineActivity> lesson = ring("room-5", false);
        accept(lesson.get());

        lesson.get().findViewById(R.id.btn_open_chat).performClick();

        // chat returns null until the dialog fragment has been added, so the test waits for it
        // before reading its arguments.
        FoundationSetup.waitOnClock(() -> chat(lesson.get()) != null);
        TMessageDialogFragment chat = chat(lesson.get());
        // The chat partner is the teacher's id "t1001" with a "t-" prefix.
        assertEquals("t-t1001", chat.getArguments().getString("account"));
        assertTrue(chat.getDialog().isShowing());
        hangUpByTeacher(lesson);
    }

    /**
     * Returns the first TMessageDialogFragment among the activity's fragments, or null if there is
     * none.
     */
    private static TMessageDialogFragment chat(EngineActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TMessageDialogFragment) {
                return (TMessageDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void thePostClassCardAndTheCallRecordsReachTheServer() throws Exception {
        // The card is registered with the stub server for lesson "L-room-6" as a portrait card
        // before the call starts.
        LiveRoutes.addCard("L-room-6", "https://activity.service.example/card.html?lesson=L-room-6", "portrait");
        ActivityController<EngineActivity> lesson = ring("room-6", false);
        accept(lesson.get());

        String uid = AccountCompat.getAccountUid();
        // A draw record must arrive for this lesson and for the logged-in student's uid.
        FoundationSetup.waitOnClock(() -> LiveRoutes.DRAWS.stream().anyMatch(d -> "L-room-6".equals(d.getString("lesson_id"))
                && uid.equals(d.getString("student_id"))));
        // Both act "10" and act "20" must be recorded for the lesson, checked as substrings of the
        // joined codes.
        FoundationSetup.waitOnClock(() -> acts(uid, "L-room-6").contains("10") && acts(uid, "L-room-6").contains("20"));
        hangUpByTeacher(lesson);
    }

    /**
     * Collects the act codes of uid's call records for one lesson, in stored order, each followed
     * by a space. Two records with acts "10" and "20" give "10 20 ", and an uid with no records
     * gives "".
     */
    private static String acts(String uid, String lessonNo) {
        StringBuilder acts = new StringBuilder();
        List<JSONObject> calls = LiveRoutes.CALLS.get(uid);
        // CALLS holds no list for an uid that has no stored call records.
        if (calls != null) {
            for (JSONObject call : calls) {
                // Records are matched on the field spelled "lession_id".
                if (lessonNo.equals(call.getString("lession_id"))) {
                    acts.append(call.getString("act")).append(' ');
                }
            }
        }
        return acts.toString();
    }

    @Test
    public void theLessonsScreenRecordingIsWrittenAndUploaded() throws Exception {
        Map<String, String> keys = FoundationRoutes.config("com.cytetor.quavovo", "application");
        keys.put("rtc.record.ksvc_v2", "1");
        ConfigManager.getInstance().startAsyn();
        // The second argument is passed as false; the wait holds once enableItem reports the
        // recording key as on.
        FoundationSetup.waitOnClock(() -> ConfigManager.getInstance().enableItem("rtc.record.ksvc_v2", false));
        // the device has 4 GB of free storage
        ShadowStatFs.registerStats(StorageUtil.getPath(), 1 << 20, 1 << 20, 1 << 20);
        // record is true here, so the teacher's call asks for the recording.
        ActivityController<EngineActivity> lesson = ring("room-7", true);
        ShadowActivity shadow = shadowOf(lesson.get());
        // The lesson starts an activity for a result before the call is accepted; the test answers
        // it with RESULT_OK and an empty Intent.
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertNotNull(consent);
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        accept(lesson.get());

        hangUpByTeacher(lesson);

        // The recording is uploaded after the hang-up, under a key that contains
        // "/rtc_record_screen/".
        FoundationSetup.waitOnClock(() -> LiveRoutes.UPLOADS.keySet().stream().anyMatch(k -> k.contains("/rtc_record_screen/")));
        String key = LiveRoutes.UPLOADS.keySet().stream().filter(k -> k.contains("/rtc_record_screen/")).findFirst().get();
        // The uploaded bytes must begin with "KSYREC", and the key must begin with
        // "record-screen/", the uid and "/".
        assertTrue(new String(LiveRoutes.UPLOADS.get(key)).startsWith("KSYREC"));
        assertTrue(key.startsWith("record-screen/" + AccountCompat.getAccountUid() + "/"));
        // The server must also get an event on a path ending in putStudentVideo, whose body
        // filename is the last path segment of the upload key.
        FoundationSetup.waitOnClock(() -> FoundationRoutes.EVENTS.stream().anyMatch(e -> e.getString("path").endsWith("putStudentVideo")
                && key.endsWith("/" + e.getJSONObject("body").getString("filename"))));
        // Takes the recording key back out of the stub config map that was changed at the start.
        keys.remove("rtc.record.ksvc_v2");
    }
}
